/*
 * Shows the app name with versionName and versionCode read from MyApplication.
 */
package com.priletor.roaderappdriver.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // For example, versionName "1.2" and versionCode 5 give the app name, then a new line with
        // "Version 1.2 (5)".
        MyApplication myApp = (MyApplication) getApplicationContext();
        ((TextView) findViewById(R.id.tvVersion)).setText(getString(R.string.app_name) + "\nVersion "
                + myApp.versionName + " (" + myApp.versionCode + ")");
    }
}
