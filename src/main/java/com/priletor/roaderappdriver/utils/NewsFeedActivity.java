/*
 * Hosts a NewsFragment in the frame layout under the title "News".
 */
package com.priletor.roaderappdriver.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.unused.NewsFragment;

/**
 * The announcements, shown by the same NewsFragment as the drawer's News.
 */
public class NewsFeedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        setTitle("News");
        // Only on first creation. After a recreation the fragment manager restores the existing
        // NewsFragment, and adding another would show two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new NewsFragment()).commit();
        }
    }
}
