/*
 * Checks the claim form: account number grouping while typing, refusal of a too-short number, a
 * recorded claim followed by the drawer home, and a submit that fails on the network. Each test
 * starts ClaimActivity with a claim amount and an email as extras and fills the name, bank and
 * account fields before pressing Submit.
 */
package com.priletor.roaderappdriver.claim;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.priletor.roaderappdriver.AppTestBase;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.unused.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ClaimActivityTest extends AppTestBase {

    /** Account number grouped, a short one refused, a valid claim recorded, then the drawer home. */
    @Test
    public void claimIsRecordedAndLandsOnDrawerHome() {
        Intent start = new Intent(app, ClaimActivity.class)
                .putExtra("claim", "60.5").putExtra("email", "ahmad@example.com");
        ClaimActivity claim = Robolectric.buildActivity(ClaimActivity.class, start).setup().get();
        // The amount extra is shown as given, after an "RM " prefix.
        assertEquals("RM 60.5", ((TextView) claim.findViewById(R.id.tvRM)).getText().toString());
        EditText account = (EditText) claim.findViewById(R.id.edtAccount);
        ((EditText) claim.findViewById(R.id.edtName)).setText("Ahmad bin Ali");
        ((EditText) claim.findViewById(R.id.edtBankName)).setText("maybank");

        account.setText("1234567890");
        // Digits are grouped in fours as they are typed: ten digits give groups of 4, 4 and 2.
        assertEquals("1234 5678 90", account.getText().toString());
        claim.findViewById(R.id.btnSubmit).performClick();
        // The refusal is an appcompat alert, so its title is read through the appcompat title id.
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Account Number", title.getText().toString());

        account.setText("1234567890123456");
        // Sixteen digits make four full groups and pass the check.
        assertEquals("1234 5678 9012 3456", account.getText().toString());
        claim.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> shadowOf(claim).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(claim).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Your request is submitted. We will contact you shortly", ShadowToast.getTextOfLatestToast());

        // The first recorded claim: name and bank come back upper-cased, while the grouped account
        // number, the amount and the email are kept as sent.
        JsonObject recorded = backend.state().getAsJsonArray("claims").get(0).getAsJsonObject();
        assertEquals("AHMAD BIN ALI", recorded.get("holder_name").getAsString());
        assertEquals("1234 5678 9012 3456", recorded.get("account_no").getAsString());
        assertEquals("MAYBANK", recorded.get("bank_name").getAsString());
        assertEquals("60.5", recorded.get("amount").getAsString());
        assertEquals("ahmad@example.com", recorded.get("email").getAsString());
    }

    /** A submit that cannot reach the server closes "Submitting.." and says so. */
    @Test
    public void failedSubmitIsTold() {
        Intent start = new Intent(app, ClaimActivity.class).putExtra("claim", "60.5").putExtra("email", "ahmad@example.com");
        ClaimActivity claim = Robolectric.buildActivity(ClaimActivity.class, start).setup().get();
        ((EditText) claim.findViewById(R.id.edtName)).setText("Ahmad bin Ali");
        ((EditText) claim.findViewById(R.id.edtBankName)).setText("maybank");
        ((EditText) claim.findViewById(R.id.edtAccount)).setText("1234567890123456");
        // With the backend stopped, the submit request cannot connect.
        backend.stop();
        claim.findViewById(R.id.btnSubmit).performClick();
        // The dialog showing right after the tap is the progress dialog; a newer dialog means the
        // failure has been handled.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> ShadowDialog.getLatestDialog() != progress);
        assertFalse(progress.isShowing());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Something went wrong, please try again", message.getText().toString());
        // The form stays open after the failure.
        assertFalse(claim.isFinishing());
    }
}
