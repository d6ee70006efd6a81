package com.priletor.roaderappdriver.job.taxi;

import com.priletor.roaderappdriver.announcement.AnnouncementActivity;

/**
 * The notice for push "#03": a booking was cancelled. Shown like an announcement, with the
 * "message" extra as its text.
 */
public class JobCancelActivity extends AnnouncementActivity {
}
