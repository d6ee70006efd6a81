package com.priletor.roaderappdriver.newmain;

/**
 * Fragment for the job list tab (tab index 1): the driver's confirmed jobs, listed as TabHistory
 * lists the completed ones. Taxi drivers get their confirmed taxi jobs with the pickup
 * coordinates, riders their confirmed and on-the-way deliveries. Tapping a row opens the details
 * screen.
 */
public class TabJoblist extends TabHistory {

    public TabJoblist() {
        jobStatus = "confirmed";
        tabIndex = 1;
    }
}
