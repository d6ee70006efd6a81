/*
 * One test that lets MainActivity store the referral code from the driver's profile and then
 * checks ReferralActivity shows that code and the invite built from it. The invite goes out three
 * ways: inside a chooser, to one fixed package, and onto the clipboard. The order matters, since
 * the referral screen is built only after the code is stored.
 */
package com.priletor.roaderappdriver.referral;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.priletor.roaderappdriver.AppTestBase;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.unused.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReferralActivityTest extends AppTestBase {

    /** The code stored from the driver's profile, shared through the chooser and copied. */
    @Test
    public void showsCodeSharesAndCopies() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the "referral" setting is no longer empty, since the referral screen shows
        // the stored code.
        idleUntil(() -> !MainActivity.readSharedSetting(home, "referral", "").isEmpty());

        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        assertEquals("REFD001", ((TextView) referral.findViewById(R.id.tvReferralCode)).getText().toString());
        String invite = "Ahmad Bin Ali has invited you to join Roader. Use my Roader Referral ID, REFD001. "
                + "Download Roader from AppStore and PlayStore now!";

        // The message action wraps a send intent in a chooser, so the invite text sits in the
        // inner intent's EXTRA_TEXT.
        referral.findViewById(R.id.tvMessage).performClick();
        Intent chooser = shadowOf(referral).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(invite, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        referral.findViewById(R.id.tvFb).performClick();
        // This action targets one fixed package instead of a chooser.
        assertEquals("com.facebook.orca", shadowOf(referral).getNextStartedActivity().getPackage());

        // The last action puts the same invite text on the clipboard.
        referral.findViewById(R.id.tvMore).performClick();
        ClipboardManager clipboard = (ClipboardManager) referral.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(invite, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
