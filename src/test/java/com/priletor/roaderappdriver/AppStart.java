package com.priletor.roaderappdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import stub.gateway.PaymentGatewayStub;

/**
 * The start (README): with the stand-ins of stubs/ running on this machine, launches LaunchActivity
 * as the launcher does, follows the screens the app opens, prints the screen it reaches and
 * writes it to target/screen.png. Not part of the test run: `mvn test -Dtest=AppStart`.
 * -Dimei=... picks the device's IMEI (default: the seeded active taxi driver).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        PaymentGatewayStub.start();
        setImei(System.getProperty("imei", TAXI_IMEI));
        Intent next = new Intent(app, LaunchActivity.class);
        Activity screen = null;
        for (int hop = 0; next != null && hop < 5; hop++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, next).setup().get();
            next = settle();
        }
        print(screen);
    }

    /** Runs the app for a few seconds of its clock; returns the next screen it starts, if any. */
    private Intent settle() throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runStartedServices();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The system's part: runs the services the app started (e.g. push registration). */
    private void runStartedServices() throws ClassNotFoundException {
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> cls = Class.forName(service.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService(cls.asSubclass(IntentService.class), service).create().handleIntent();
            } else {
                Robolectric.buildService(cls.asSubclass(Service.class), service).create().startCommand(0, 1);
            }
        }
    }

    private void print(Activity screen) throws Exception {
        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
        View root = screen.getWindow().getDecorView();
        texts(root, out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        System.out.println(out);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
