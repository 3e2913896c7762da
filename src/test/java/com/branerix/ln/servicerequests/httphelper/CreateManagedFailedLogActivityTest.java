/*
 * Checks that, with debug mode on, the screen offers the debug log in a dialog, and that tapping
 * its positive button starts a chooser wrapping a send intent and finishes the screen. The main
 * looper is idled after creation and after the click, so the dialog and the started intent exist
 * before they are read.
 */
package com.branerix.ln.servicerequests.httphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.branerix.ln.servicerequests.TestSupport;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The screen NetworkAdapter opens when the server can't reach its database. */
@RunWith(RobolectricTestRunner.class)
public class CreateManagedFailedLogActivityTest {

    @Test
    public void offersTheDebugLogWhileTheDebugBarIsShownAndMailsIt() throws Exception {
        // Debug is set after the reset, on the instance the screen will read.
        TestSupport.resetSingletons();
        // as on a device, the public folders are inside the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        SharedValues.getInstance(RuntimeEnvironment.getApplication()).setDebugEnabled(true);
        CreateManagedFailedLogActivity activity = Robolectric.setupActivity(CreateManagedFailedLogActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The screen closes itself once the mail has been handed off.
        assertTrue(activity.isFinishing());
    }
}
