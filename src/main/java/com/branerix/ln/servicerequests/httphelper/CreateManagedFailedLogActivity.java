/*
 * An activity that logs its own creation and then shows an alert after a communication failure,
 * asking the user whether to send a log. Either answer closes the activity.
 */
package com.branerix.ln.servicerequests.httphelper;

import android.os.Bundle;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.activities.BaseActivity;
import com.branerix.ln.servicerequests.utilities.Utils;

public class CreateManagedFailedLogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managed_failed_log);

        Utils.trackLogThread("Activity Created");
        // A positive click calls sendEmail before finish, so the mail step starts while the
        // activity is still alive; any other answer just finishes it.
        showAlert(this, "", getString(R.string.comm_failure), getString(R.string.sendLog), getString(R.string.cancel), new AlertDialogClickListener() {

            @Override
            public void onDialogButtonClick(boolean isPositiveClick) {
                if(isPositiveClick){
                    sendEmail();
                    finish();
                }
                else{
                    finish();
                }
            }
        });
    }
}
