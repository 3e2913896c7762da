package com.branerix.ln.servicerequests;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.branerix.ln.servicerequests.testsupport.AppRunner;
import com.branerix.ln.servicerequests.testsupport.ServerReplacementProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * The README's start command, not a test: the host's part. It starts the server replacement, then
 * the app under Robolectric from its launcher, with this JVM trusting the server and the camera
 * stand-in seeing the server's QR code. Each screen that opens has its texts printed and a PNG
 * saved in target/screens, until the app waits for the user. -Dtaps=A,B names texts the user taps,
 * one each time the app waits.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ServerReplacementProcess.get();
        System.setProperty("camera.picture", Paths.get("target", "server-replacement-test", "server-qr.png").toAbsolutePath().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Deque<String> taps = new ArrayDeque<>();
        for (String tap : System.getProperty("taps", "").split(",")) if (!tap.isEmpty()) taps.add(tap);
        File screens = new File("target/screens");
        screens.mkdirs();

        AppRunner runner = new AppRunner();
        runner.launch();
        List<String> shown = null, seen = null;
        View shownView = null;
        long seenSince = System.currentTimeMillis();
        int count = 0;
        while (runner.top() != null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            Activity top = runner.top();
            boolean onDialog = dialog != null && dialog.isShowing();
            View view = (onDialog ? dialog.getWindow() : top.getWindow()).getDecorView();
            List<String> texts = AppRunner.texts(view);
            if (!texts.equals(seen)) {
                seen = texts;
                seenSince = System.currentTimeMillis();
            }
            if (view != shownView || !texts.equals(shown) && System.currentTimeMillis() - seenSince > 1000) {
                // a screen opened, or its texts have settled
                shownView = view;
                shown = texts;
                String name = top.getClass().getSimpleName() + (onDialog ? "-dialog" : "");
                File png = new File(screens, String.format("%02d-%s.png", ++count, name));
                System.out.println("== " + name + " (" + png + ")\n" + String.join("\n", texts));
                save(view, png);
            } else if (System.currentTimeMillis() - seenSince > 4000) {
                // the app waits for the user
                if (taps.isEmpty()) break;
                String tap = taps.poll();
                System.out.println("-- tap " + tap);
                runner.click(tap);
            }
            runner.step();
            Thread.sleep(50);
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
