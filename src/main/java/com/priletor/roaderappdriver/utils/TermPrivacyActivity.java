/*
 * Chooses between the terms of use and the privacy policy once, from the "terms" extra, and uses
 * that choice for the title bar, the heading and the body text.
 */
package com.priletor.roaderappdriver.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.priletor.roaderappdriver.R;

/**
 * Shows the terms of use, or the privacy policy when the "terms" extra is "policy".
 */
public class TermPrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_privacy);
        // Calling equalsIgnoreCase on the literal means a missing extra (null) gives false and so
        // shows the terms; "POLICY" also selects the policy.
        boolean policy = "policy".equalsIgnoreCase(getIntent().getStringExtra("terms"));
        setTitle(policy ? R.string.title_policy : R.string.title_terms);
        ((TextView) findViewById(R.id.tvTitle)).setText(policy ? R.string.title_policy : R.string.title_terms);
        ((TextView) findViewById(R.id.tvTerms)).setText(policy ? R.string.text_policy : R.string.text_terms);
    }
}
