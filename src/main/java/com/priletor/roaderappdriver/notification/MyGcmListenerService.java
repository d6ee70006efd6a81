/*
 * Receives push messages and turns each one into either a screen launched at once or a system
 * notification. onMessageReceived takes the message text from the bundle and passes it to
 * sendNotification. sendNotification picks a branch by the first code found in the text and reads
 * the value between the first "(" and the first ")". Codes #01 to #03 open an activity directly
 * and clear notification 0, while #04 posts notification 2, which opens LaunchActivity. The #01
 * branch also depends on the job flag read from the shared "RoaderDriver" preferences.
 */
package com.priletor.roaderappdriver.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.priletor.roaderappdriver.LaunchActivity;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.announcement.AnnouncementActivity;
import com.priletor.roaderappdriver.job.taxi.JobCancelActivity;
import com.priletor.roaderappdriver.job.taxi.JobNewBookingActivity;

public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = "MyGcmListenerService";
    private static final String JOB_KEY = "JobKey";
    private static final String MyPREFERENCES = "RoaderDriver" ;
    /**
     * Read again from preferences on every sendNotification call, so it only holds the value read
     * for the latest message.
     */
    private String JobStatus;
    int countNotification = 0;
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Bundle.getString yields null when there is no "message" key, and sendNotification calls
        // contains on the result, so every message must carry that key.
        String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        // Topic messages and direct messages are treated the same: both branches are empty and
        // every message reaches sendNotification.
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }

        //Calling method to generate notification
        Log.i(TAG, message + "andJobKey");
        sendNotification(message);
    }

    //This method is generating a notification and displaying the notification

    private void sendNotification(String message) {
        SharedPreferences pref = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        // The empty default never equals "true", so "#01" is only acted on once the flag is stored
        // as "true" in any letter case. Otherwise a "#01" message falls through to the later code
        // checks.
        JobStatus = pref.getString(JOB_KEY, ""); // check if already doing job or not
        // Branches are tested in order, so a text containing several codes takes the first one
        // that matches.
        if(message.contains("#01") && JobStatus.equalsIgnoreCase("true")){
            // Takes the text between the first "(" and the first ")". For "#01 (AB12)", "(" is at
            // 4 so start is 5, ")" is at 9, and substring(5, 9) gives "AB12". The text must hold
            // "(" before ")", or substring throws.
            int startInd = message.indexOf("(") + 1;
            int endInd = message.indexOf(")");
            String strBookRef = message.substring(startInd,endInd);
            Intent launch = new Intent(Intent.ACTION_MAIN);
            launch.setClass(this.getApplicationContext(), JobNewBookingActivity.class);
            launch.addCategory(Intent.CATEGORY_LAUNCHER);
            // A service is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch.putExtra("booking_ref",strBookRef);
            startActivity(launch);
            NotificationManager manager;
            manager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
            // Clears any notification posted with id 0; the kitchen notification below uses id 2
            // and is left in place.
            manager.cancel(0);
        }else if(message.contains("#02")){
            int startInd = message.indexOf("(") + 1;
            int endInd = message.indexOf(")");
            String submsg = message.substring(startInd,endInd);
            Intent launch = new Intent(Intent.ACTION_MAIN);
            launch.setClass(this.getApplicationContext(), AnnouncementActivity.class);
            launch.addCategory(Intent.CATEGORY_LAUNCHER);
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch.putExtra("message", submsg);
            startActivity(launch);
            NotificationManager manager;
            manager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
            manager.cancel(0);

        }else if(message.contains("#03")){
            int startInd = message.indexOf("(") + 1;
            int endInd = message.indexOf(")");
            String submsg = message.substring(startInd,endInd);
            Intent launch = new Intent(Intent.ACTION_MAIN);
            launch.setClass(this.getApplicationContext(), JobCancelActivity.class);
            launch.addCategory(Intent.CATEGORY_LAUNCHER);
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch.putExtra("message", submsg);
            startActivity(launch);
            NotificationManager manager;
            manager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
            manager.cancel(0);
        }else if(message.contains("#04")){
            int startInd = message.indexOf("(") + 1;
            int endInd = message.indexOf(")");
            String submsg = message.substring(startInd,endInd);
            Intent intent = new Intent(this, LaunchActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for LaunchActivity
            // and updates it instead of creating another.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.drawable.icon_kitchen);
            builder.setContentIntent(contentIntent);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_kitchen));
            builder.setContentTitle("Kitchen order");
            // Unlike the other branches, the extracted text is only shown inside the notification
            // and is not passed to the screen that opens.
            builder.setContentText("You have a new order ("+submsg+")");
            builder.setSubText("Tap to open the order");
            builder.setOngoing(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(soundUri);
            // Vibration pattern in milliseconds: wait 1000, then vibrate 1000.
            long[] pattern = {1000,1000};
            builder.setVibrate(pattern);
            // The fixed id 2 means a new "#04" message replaces the previous kitchen notification
            // rather than adding a second one.
            notificationManager.notify(2, builder.build());

        }

    }

}
