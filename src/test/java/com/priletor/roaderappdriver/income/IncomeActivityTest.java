/*
 * Checks the income screen. It loads the driver's downline figures from the test backend and shows
 * per-level quantities and totals with a grand total. It opens the claim form only for a grand
 * total over 59. open stores the email the screen reads, builds the screen and waits for the grand
 * total; claimYes taps Claim and confirms the dialog.
 */
package com.priletor.roaderappdriver.income;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.priletor.roaderappdriver.AppTestBase;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.claim.ClaimActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class IncomeActivityTest extends AppTestBase {

    /** The seeded downline figures, their total, and Claim offered over 59. */
    @Test
    public void showsLevelsAndTotalAndOffersClaim() {
        IncomeActivity income = open();
        assertEquals("12", text(income, R.id.tvQty1));
        assertEquals("5", text(income, R.id.tvQty2));
        assertEquals("2", text(income, R.id.tvQty3));
        // Level totals are shown with two decimals.
        assertEquals("25.50", text(income, R.id.tvTotal1));
        assertEquals("10.00", text(income, R.id.tvTotal2));
        assertEquals("5.00", text(income, R.id.tvTotal3));
        assertEquals("RM 60.50", text(income, R.id.tvGrandTotal));

        claimYes(income);
        Intent claim = shadowOf(income).getNextStartedActivity();
        assertEquals(ClaimActivity.class.getName(), claim.getComponent().getClassName());
        // The claim amount is passed without the trailing zero shown on screen, together with the
        // stored email.
        assertEquals("60.5", claim.getStringExtra("claim"));
        assertEquals("ahmad@example.com", claim.getStringExtra("email"));
    }

    /** 59.00 in all is not over 59: no claim form. */
    @Test
    public void refusesClaimAtFiftyNine() {
        // Only the commission changes, to 18.50; with level totals of 25.50, 10.00 and 5.00, the
        // grand total comes to exactly 59.00.
        synchronized (backend.state()) {
            JsonObject figures = backend.state().getAsJsonObject("drivers").getAsJsonObject("D001").getAsJsonObject("downline");
            figures.addProperty("my_commission", "18.50");
        }
        IncomeActivity income = open();
        assertEquals("RM 59.00", text(income, R.id.tvGrandTotal));
        claimYes(income);
        assertNull(shadowOf(income).getNextStartedActivity());
        assertEquals("Sorry, insufficient amount to claim", ShadowToast.getTextOfLatestToast());
    }

    /** Claim tapped when the figures could not be had: nothing to claim. */
    @Test
    public void claimWithoutTheFigures() {
        // Stopping the backend makes the figures request fail, and the dialog that then appears
        // shows the failure has been handled.
        backend.stop();
        IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        claimYes(income);
        assertNull(shadowOf(income).getNextStartedActivity());
        assertEquals("Sorry, insufficient amount to claim", ShadowToast.getTextOfLatestToast());
    }

    private IncomeActivity open() {
        // the email the profile reply stored on the home screen
        app.getSharedPreferences("RoaderDriver", Context.MODE_PRIVATE).edit().putString("email", "ahmad@example.com").commit();
        IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        // The grand total stays empty until the figures arrive.
        idleUntil(() -> text(income, R.id.tvGrandTotal).length() > 0);
        return income;
    }

    private void claimYes(IncomeActivity income) {
        income.findViewById(R.id.btnClaim).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The always-true condition only gives the confirmation's queued work a pass before the
        // caller checks for a started screen or a toast.
        idleUntil(() -> true);
    }

    private static String text(IncomeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
