package com.priletor.roaderappdriver.unused;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.newmain.TabActive;

/**
 * Find Job: the waiting bookings with accept, the same list as the home screen's ACTIVE tab.
 */
public class NewBookingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        setTitle("Find Job");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new TabActive()).commit();
        }
    }
}
