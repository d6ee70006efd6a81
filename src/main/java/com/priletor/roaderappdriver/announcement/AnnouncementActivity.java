/*
 * Shows one text message full screen, waking the device and appearing over the lock screen, and
 * plays the default notification sound each time the screen is created. The message comes from the
 * launching intent's "message" extra on a fresh start, or from the saved-state bundle after
 * recreation. onSaveInstanceState writes it back under the same key, so the text survives
 * recreation. The close button ends the activity.
 */
package com.priletor.roaderappdriver.announcement;

import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.R;

public class AnnouncementActivity extends AppCompatActivity {
    private final static String TAG = "Announcement Activity";
    private String mainURL, taskURL, sendURL, message, imei;
    private MyApplication myApp;
    private TextView tvAnnouncement;
    private ImageButton btnClose;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        myApp = (MyApplication) getApplicationContext();
        imei = myApp.getImei();
        mainURL = myApp.mainURL;
        taskURL = getResources().getString(R.string.task_announcement);
        sendURL = mainURL + taskURL;
        tvAnnouncement = (TextView) findViewById(R.id.tvAnnoucement);
        btnClose = (ImageButton) findViewById(R.id.btnClose);

        // These window flags let the screen show over the keyguard and dismiss it, switch the
        // display on, and keep it on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // If the intent has no extras, getExtras() returns null and the resulting exception is
        // only logged, so message stays null.
        try {
            if (savedInstanceState == null) {
                message = getIntent().getExtras().getString("message");
            } else {
                message = (String) savedInstanceState.getSerializable("message");
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }


        // This runs on every onCreate, including recreation after a configuration change, so the
        // sound repeats then too.
        SoundNotification();
        tvAnnouncement.setText(message);

        // Tints the button red while pressed and clears it on release; returning false lets the
        // event go on, so the click listener below still fires.
        btnClose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.RED);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(Color.TRANSPARENT);
                        break;
                }
                return false;
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               finish();
            }
        });
    }


    /**
     * Any failure, such as getRingtone returning null, is caught and printed so a missing sound
     * never stops the screen.
     */
    private void SoundNotification() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a Serializable so that onCreate's getSerializable cast reads it back under the
        // same "message" key.
        outState.putSerializable("message", message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }


}
