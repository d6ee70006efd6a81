/*
 * Builds a scrollable screen of payment instructions entirely in code and keeps references to the
 * views that a caller fills in afterwards. generateSevenElevenView stacks the sections top to
 * bottom inside llView: a logo and title, numbered steps 1 to 3, the transaction ID and
 * verification code rows with a barcode image under each, the payable amount, and a notes block,
 * with a divider after each section. The public fields stay null until that method runs, and each
 * later call builds new views and points the fields at them. A progress layout shares the root
 * RelativeLayout with the content.
 */
package com.welrenex.molpaysdk.view.generator;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.component.AutoLoadImageView;
import com.welrenex.molpaysdk.component.TextDrawable;
import com.welrenex.molpaysdk.view.ViewUtilities;

/**
 * Holds no state beyond the view references below, so an instance is useful only after
 * generateSevenElevenView has run with a Context.
 */
public class SevenElevenView {

    /**
     * Text slots that generateSevenElevenView assigns while it builds the tree. tvTransactionId
     * starts as "...", tvVerificationCode and tvAmount start empty, and tvNote, tvDescription and
     * tvPayBefore start with fixed text that a caller can overwrite.
     */
    public TextView tvTransactionId;
    public TextView tvVerificationCode;
    public TextView tvAmount;
    public TextView tvPayBefore;
    public TextView tvNote;
    public TextView tvDescription;
    /**
     * Barcode slots: ivTransactionBarcode sits under the transaction ID row and
     * ivVerificationBarcode under the verification code row. Both are dp(80) high and scaled with
     * FIT_CENTER, so an image set on them is shrunk to fit that band without cropping.
     */
    public AutoLoadImageView ivVerificationBarcode;
    public AutoLoadImageView ivTransactionBarcode;
    /**
     * Set during generateSevenElevenView to the layout that ViewUtilities.getProgressLayout
     * returns, and kept here so callers can reach it after the tree is built.
     */
    public RelativeLayout rlProgress;

    /**
     * Builds the tree top-down and returns its root: ScrollView, then rlParent, then llView, which
     * holds the cards in display order. rlProgress is rlParent's second child. Every view is
     * created from the given context, and the fields are assigned along the way.
     */
    public View generateSevenElevenView(Context context) {
        // A ScrollView takes only one direct child, so all content is gathered under rlParent and
        // added to the ScrollView in a single addView at the end.
        ScrollView svScrollView = new ScrollView(context);
        svScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout rlParent = new RelativeLayout(context);
        // Leaves dp(16) of space under the last card when the screen is scrolled to the bottom.
        rlParent.setPadding(0, 0, 0, AndroidUtilities.dp(16));
        rlParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout llView = new LinearLayout(context);
        llView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llView.setOrientation(LinearLayout.VERTICAL);
        llView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        LinearLayout llFirstView = new LinearLayout(context);
        llFirstView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llFirstView.setGravity(Gravity.CENTER_HORIZONTAL);
        llFirstView.setOrientation(LinearLayout.VERTICAL);
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable with the same drawable. The same branch repeats for every card and
        // row below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            llFirstView.setBackground(ViewUtilities.getBackgroundDrawable());
        } else {
            llFirstView.setBackgroundDrawable(ViewUtilities.getBackgroundDrawable());
        }
        ImageView ivLogo = new ImageView(context);
        ivLogo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ivLogo.setPadding(AndroidUtilities.dp(5), AndroidUtilities.dp(5), AndroidUtilities.dp(5), AndroidUtilities.dp(5));
        // The logo is an inline Base64 string. Utils.base64ToBitmap turns it into a Bitmap using
        // the screen's densityDpi, and wrapping it in a BitmapDrawable with the app Resources ties
        // it to the display density, so no drawable resource file is needed.
        BitmapDrawable sevenElevenLogo = new BitmapDrawable(context.getResources(), Utils.getInstance().base64ToBitmap("iVBORw0KGgoAAAANSUhEUgAAAKQAAAA2CAYAAABJGzIJAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyBpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYwIDYxLjEzNDc3NywgMjAxMC8wMi8xMi0xNzozMjowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNSBXaW5kb3dzIiB4bXBNTTpJbnN0YW5jZUlEPSJ4bXAuaWlkOjlGREVEOTJGRDFDRDExRTM5RjZFQ0U1QTIxQUEwNjU4IiB4bXBNTTpEb2N1bWVudElEPSJ4bXAuZGlkOjlGREVEOTMwRDFDRDExRTM5RjZFQ0U1QTIxQUEwNjU4Ij4gPHhtcE1NOkRlcml2ZWRGcm9tIHN0UmVmOmluc3RhbmNlSUQ9InhtcC5paWQ6OUZERUQ5MkREMUNEMTFFMzlGNkVDRTVBMjFBQTA2NTgiIHN0UmVmOmRvY3VtZW50SUQ9InhtcC5kaWQ6OUZERUQ5MkVEMUNEMTFFMzlGNkVDRTVBMjFBQTA2NTgiLz4gPC9yZGY6RGVzY3JpcHRpb24+IDwvcmRmOlJERj4gPC94OnhtcG1ldGE+IDw/eHBhY2tldCBlbmQ9InIiPz5MrD6NAAAMA0lEQVR42uxdC3BU1Rn+7t7dZN/ZPJfwkghDNNLS8VHFZwUFilZQpw/GodRWGxx8tIxCTX10RqdFHGd8oGVarFVbLaSdcbQyKowgOqLVysNIHGoMJOS1yWbf7917+/8nG0hgFzYENHLvv5zde3fvPbnc+93v/7//nHOPhCHW09MzlT5uyZYK6KbbqbEeKs9RWe92u1uG/iANAeMF9NFgt9sXmc1mGAwG/bTpdkpMURTE43F4vd5NsVjs4dra2h2DvxmGMGOD0+lcZLVadTDqdkqN8cU4q6ysXFBUVPTAu+++WzcMkOyiB5lRN92+KmO8VVVVzS8vL7+NVk0CkMSOsxiQOhh1+7pA6XK5frJp06areN1I5SqbzVahFTc9f+3t+KS9mYJn6ZsRb9Fr1pRv49XbHj9t3TeFihXElHNpdSsDkv24Zu7IvrCPiv+QplMzKSAZp2V1bBygbIJUdNhbqfTyRvyn9TUxmUzMkufRoo0BWWc0GjUDSKMsD6GfNKpdVbhh5mxYTMXi4n+tpqrY2bEPWz//DwHz8HHKBvn0viaEPxI5LGzMjESHJEnQoqmpBB5ZdBeWXHTtmDmmQCyMafddg75oANJpDsShbluW5VIGpEGEKRo2S1Hx2IoZFQUGZkdV1Q4x0P+VSko4A37TLBrp4nf4e8fUIYUSUURTSQpvteO12ENTYWZQNZ8Bb+3rGFPHEyWBFaNQAtoMoySjptFIscuXfQdz/pTo3IOMv4viuJNwz5JLUhIRSNYSWKbPhuLzI/Tcc1AiMZTd3zBsU28kgAwzpKxNx6VxQMo46ON2fo7XhjNS4PUHEXnvFRhG2V6gJgdqt866Do45KxB+6WUEH34E6ebdsPz4pqO27/B7gEySqMKqA1KLDOklNRtLJkjcDEeexPlAE0Q5MSRSiBoHTDV1cP1oNeTEmQg1rEHsnxupThMMkhmS+WhBdcDbRTtmtHtJtB1BSiJei4jE+NG/nbhYon8UBjrm345x936E9Nu96L3se4g3boDBZodUnF/ZH/B2ju5v6wz5jZZ3JCISQkicNMsMZGzKlz0L6/TF8C6pR3zDPwQQ4XAcd/eekFergkYHJCkWYsg4gvHwSalOTdObyYLK5RshZ2rRc9nlyOzZDYOzpOA6xLFoGJDadtl04RVy2Z0nIxeZEYEnqla8Rnf5DPRefTUyTU2QRgBGtlAiJm4UnSE1GUEyq6XQKuK2I+lOGWjDKqDBRDSqKBIqlr8EOToFnu9fBbWvDxK76BG0uHCLRSge0V22tk1FS297Dt9hhGSUAVkagsrBZWk4UknAOBeugnn8Nei66AKonZ2Q7PZjglFVE1BjsWHfRZIx+GNhof51QGo4jhS5vyOsdNEalMxrKIytCHfG0hp4Fi2G2vIlpBJnfjBykjwUhDztbFhvvH7YT/2RIHzRoO6ytR5HBhgER56Y0kmEykkFVxN48mkk33qdBExZfjCm01CSSdh+dRdKGlbBWDl8YGd3oA8Rdtk6Q2qbIf2J6KiqSHd1I/TY4zCYj5HWSaWgUgjgWr8OzqVLcm7SyUzN7dhmqw5ITTMkxW0sKE60X2jwmXVQ2vbDUFKamx0zGSjEemV/fxH2HyzIW09nsI/2z2g4La75lhqI9uz+SEB0+zohdvR4EH32rzBY84sYJRqF4757jwlG4fZzhA46IDXosrmHjSfkO6Hdw/96BUpXF/fDz61h4nGYLvwuXHf/+rh1+Vhha5ofdZdNt6SERCKCDl8PplVOHNm+xIixF/5GC0mo0dwMq6SjsN28FFIB45YGWmmgA1LTBMkjD9OpnKmf45oC2KdOQ8pqg7GoGKlMGmkqZlrOKApkRhcB0blwYUHV9YUDmk6K64A8xHQKerlTQ9b80RBaRcddSaS/p7sni57lvDxj/FQCXQbN3a1QFBIrf1iJMkcpfGE/JpaNg9tagqae/Six2EU9aRIpSrIXE4OSAGxvqB8V9lKEiZUnllbDMURRdwY8ovlRB6QeSGbjtwHb0vwBfvjHO8X4aKvJgjdufwo3/vkeAaj2378pRNCsNUsRT8WEMl819+d4dMvzWDFnCR68dhlmrb4JK+fejCe2vQwfj6mmuh9d/FsB6rVbXoDDXo5oIoyzq6dh813rMK6kIgtWX+4cpIYGfOmiZlBQDFG4Ynw2qe5Lambi0/sbcWblJAJfAop6eIBmMp2Ei9hwV8NG3HP1UlQ5yvF5935s3rsD4VgEM6qnIhQNw03ga3poE2655AaRXkIqiTXX34m6CdPR1LIT+zxtor5oMoYIK/0jWmk4pEirig5IbRGkNExli8esGIvQRkJn7bYNxHIBmGQj6Z/Dp8tI68lMCn/a3kiuthfnn1GHj9v24sUP/43J5eNJIE0SAiUYj+DprS9h98F9KKY6mQFnn3UhxjsrRcpJztbJ/TJjFMtqPYbUASnOgoy2/q6jQMqseNDbSe40I0DKL2uRRYCTjd1sC8WSkXgUZ5ZPQCex3Wu7tqK2ajKcFptItqeVNFo97QLUhizYuJd65ohhCjFtjzbUATn8LBhE/MYKeSBkU8XzfqYQ09274FZUOFyCDRkwb+19X8SC7L7NxmKsvOaXqK2uwaRSN0BuPBn24YLJ5wg2TNE6b3PblYtx7uQ6AXAeL8MhAatwsZyNDwPxMBL8O3RA6kZuM5KMHhrKwO7Y5qxAU1cLrnzsF2LglZtiRIbKdWuX47Xd2zG5YgIUcxHmP7Mc29s/wxUzL4W9agLs7gmYd/4cSFYryiqqkSKGXPjkMjT+902hrq1mO7lpGXYSTDZezj4uRXQSTif1tI+OxgH3HM0O9nJa7Jh3zsX47KHXD3V7dDvLsXXFepHuYXYrsThQP3MuYvs+pzUJlR5iQl8vPpqzUlQ3sZPES8cevH/5HSiecQ5MZgtsxRYBvjtn34RqUtXrf/o7MXyCFTbbgf5ugBha43lxHZCHAEmiIpIY6DBrJfY6o7x62CYTXFXD1s3bPoD/1mUwOByIE5Bi5HpL5YExsz52/SRQXFXj4P70E+yMdOODXdtQUzEe8791qdimirupDbE2bwfGzCMBdZf99QMymYyhJ+gteJdoyxdIqRkqiohBJVlGCoookkzrFAZkLMVQi4x4r2U3drR+irebPxQ5zFzWQUpd6+5aZ8ghaR6V4rcDpLQvwXcK2ifT3SNAlxdE/LW5WIzBvrhmBtLxGM4aNwUua+4+k9yqo+We4jogjzRiupbetsI39/uP2bNbqGdiTZWU9HmTzsK5E2uP2d8ymCMprrtsjfNku28EHSyiseO6WHbjg9scr/NvWABSd9kMyKCq6sE0g2Ekz/JWk0kcM2fIp9RgKAhkCRJAollR24DMDALSLul3pgBPgAdYFXz6MsfJYasDj/IrwA37o0H0c1u6QdM9fQyDb538GGGdISXR7lywFXLODFJBpNcb9hNDhjTLkOyhCYORQUA2pdNpHZCyCV/07EdzV2uBgMwUACC1IJD9z3MACsWQkkZFDeMvkUh8wWeVVfb7qVRqvpbmqslJkOQuuQPEnCfqMd19Rn6IpRL4zYJ6XAEjfMkYJCV3/K2m4yiBCeveacTLH74KyWTOI6Uk8eQMyVSs2XOfpHjc4/G8w4sMyC2hUOgOi8VSqYXZvLj5Ly8ojSZ0+bvRlecxzwMKJIIbzpuHWQ+sgtz3M2I1OY8bUpCsqERz9y5s37MdMNvy10l/VxKtPOqIj/mbbhwuBoNB386dO3lG2IjR7XbvaG9vfz4ej9/NM3Se7lZmK6HiHEXAAzz1zgb8pcSVfQ54vgwFueruDII+L8qra0YVH47qeMe48TTF3d3djfX19R8LQPKX5K7Xeb3eOmLIBaf7JJxv3fGMHi+PITB2dHRs2bhxYyOtcptqXPhontWdJ9ImpL4RjUahq27dTrWbZpyRZ96yefPmdatXr96bBeTwTBpPpM1zF/N0sTxDJ0+KyPPQcWw5mkeN6Kab6D1PapoFDMeM7KaZGbNg7Gd2PAqQWTPx3MU8XSzP0MmTIvI8dDz1V3a2Jd10G4mxIjNwnpFTO6ymWcBkY8ZAtqSGRN55jYNJW/aTy2AEr9OkbifsrcGP+SDxki1HzTbwfwEGAHKc/lfCprrzAAAAAElFTkSuQmCC", context, context.getResources().getDisplayMetrics().densityDpi));
        ivLogo.setImageDrawable(sevenElevenLogo);
        llFirstView.addView(ivLogo);
        // Each TextView passes android.R.attr.textViewStyle as its default style so the theme's
        // standard text look applies first. ViewUtilities.setNormalTextStyle is applied on top
        // after construction.
        TextView tvTitle = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tvTitle);
        tvTitle.setText("Kindly instruct 7Eleven Cashier as below");
        tvTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llFirstView.addView(tvTitle);
        llView.addView(llFirstView);
        // getDivider is called anew for every separator because one View instance can have only
        // one parent and could not be added in two places.
        llView.addView(ViewUtilities.getDivider(context));
        LinearLayout llSecondView = new LinearLayout(context);
        llSecondView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llSecondView.setGravity(Gravity.CENTER_HORIZONTAL);
        llSecondView.setOrientation(LinearLayout.HORIZONTAL);
        llSecondView.setGravity(Gravity.CENTER_VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            llSecondView.setBackground(ViewUtilities.getBackgroundDrawable());
        } else {
            llSecondView.setBackgroundDrawable(ViewUtilities.getBackgroundDrawable());
        }
        llSecondView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        // badgeSize is the single size passed to AndroidUtilities.dp for badges 1, 2 and 3. The
        // dp(56) left padding of the verification code row is derived from it, so changing it also
        // shifts that row.
        int badgeSize = 48;
        // TextDrawable draws "1" in an OvalShape. The intrinsic height and width make the
        // WRAP_CONTENT ImageView measure to dp(48) square, setBounds gives the drawable that same
        // rectangle, and the paint colour makes the oval black.
        TextDrawable textCircleDrawable = new TextDrawable(context, "1", new OvalShape());
        textCircleDrawable.setIntrinsicHeight(AndroidUtilities.dp(badgeSize));
        textCircleDrawable.setIntrinsicWidth(AndroidUtilities.dp(badgeSize));
        textCircleDrawable.setBounds(new Rect(0, 0, AndroidUtilities.dp(badgeSize), AndroidUtilities.dp(badgeSize)));
        textCircleDrawable.getPaint().setColor(context.getResources().getColor(android.R.color.black));
        ImageView ivView = new ImageView(context);
        ivView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ivView.setImageDrawable(textCircleDrawable);
        llSecondView.addView(ivView);
        TextView tvView = new TextView(context, null, android.R.attr.textViewStyle);
        tvView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // dp(8) of left padding separates the label from its badge; the other labels beside badges
        // repeat this spacing.
        tvView.setPadding(AndroidUtilities.dp(8), 0, 0, 0);
        ViewUtilities.setNormalTextStyle(tvView);
        tvView.setGravity(Gravity.CENTER_VERTICAL);
        tvView.setText("Services -> WelreNex");
        llSecondView.addView(tvView);
        llView.addView(llSecondView);
        llView.addView(ViewUtilities.getDivider(context));
        LinearLayout llThirdView = new LinearLayout(context);
        llThirdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llThirdView.setOrientation(LinearLayout.VERTICAL);
        // The card has dp(8) padding on the sides and none above or below, because each inner row
        // carries its own vertical padding.
        llThirdView.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            llThirdView.setBackground(ViewUtilities.getBackgroundDrawable());
        } else {
            llThirdView.setBackgroundDrawable(ViewUtilities.getBackgroundDrawable());
        }
        // Step 2 row: badge "2", the "Transaction ID" label and the value tvTransactionId on one
        // horizontal line.
        LinearLayout llTransactionIdView = new LinearLayout(context);
        llTransactionIdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llTransactionIdView.setGravity(Gravity.CENTER_VERTICAL);
        llTransactionIdView.setOrientation(LinearLayout.HORIZONTAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            llTransactionIdView.setBackground(ViewUtilities.getBackgroundDrawable());
        } else {
            llTransactionIdView.setBackgroundDrawable(ViewUtilities.getBackgroundDrawable());
        }
        // Right padding is 0, so the right-aligned value text runs to the card's inner edge.
        llTransactionIdView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
        // Badge "2" is sized by badgeSize too, so it is the same size
        // as badges "1" and "3" (48 dp each).
        TextDrawable textCircleDrawable2 = new TextDrawable(context, "2", new OvalShape());
        textCircleDrawable2.setIntrinsicHeight(AndroidUtilities.dp(badgeSize));
        textCircleDrawable2.setIntrinsicWidth(AndroidUtilities.dp(badgeSize));
        textCircleDrawable2.setBounds(new Rect(0, 0, AndroidUtilities.dp(badgeSize), AndroidUtilities.dp(badgeSize)));
        textCircleDrawable2.getPaint().setColor(context.getResources().getColor(android.R.color.black));
        ImageView ivView2 = new ImageView(context);
        ivView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ivView2.setImageDrawable(textCircleDrawable2);
        llTransactionIdView.addView(ivView2);
        TextView tvView2 = new TextView(context, null, android.R.attr.textViewStyle);
        tvView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvView2.setPadding(AndroidUtilities.dp(8), 0, 0, 0);
        ViewUtilities.setNormalTextStyle(tvView2);
        tvView2.setGravity(Gravity.CENTER_VERTICAL);
        tvView2.setText("Transaction ID");
        llTransactionIdView.addView(tvView2);
        // A MATCH_PARENT width in a horizontal LinearLayout lets the value take the space left
        // after the badge and label. END gravity then pushes the text to the far end of that
        // space, so the value is right-aligned.
        tvTransactionId = new TextView(context, null, android.R.attr.textViewStyle);
        tvTransactionId.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvTransactionId.setPadding(AndroidUtilities.dp(8), 0, 0, 0);
        ViewUtilities.setNormalTextStyle(tvTransactionId);
        tvTransactionId.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        // Stays "..." until a caller replaces it with the real transaction ID.
        tvTransactionId.setText("...");
        llTransactionIdView.addView(tvTransactionId);
        llThirdView.addView(llTransactionIdView);
        llThirdView.addView(ViewUtilities.getDivider(context));
        ivTransactionBarcode = new AutoLoadImageView(context);
        // The width matches the card and the height is fixed at dp(80). FIT_CENTER keeps the
        // image's aspect ratio and centres it inside that box.
        ivTransactionBarcode.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(80)));
        ivTransactionBarcode.setAdjustViewBounds(true);
        ivTransactionBarcode.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // barCodeMargin is shared by both barcode images, leaving each image an area dp(80) tall
        // minus two dp(8) paddings.
        int barCodeMargin = 8;
        ivTransactionBarcode.setPadding(AndroidUtilities.dp(barCodeMargin), AndroidUtilities.dp(barCodeMargin), AndroidUtilities.dp(barCodeMargin), AndroidUtilities.dp(barCodeMargin));
        llThirdView.addView(ivTransactionBarcode);
        llThirdView.addView(ViewUtilities.getDivider(context));
        LinearLayout llFourthView = new LinearLayout(context);
        llFourthView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llFourthView.setGravity(Gravity.CENTER_VERTICAL);
        llFourthView.setOrientation(LinearLayout.HORIZONTAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            llFourthView.setBackground(ViewUtilities.getBackgroundDrawable());
        } else {
            llFourthView.setBackgroundDrawable(ViewUtilities.getBackgroundDrawable());
        }
        // The dp(56) left padding equals the dp(8) padding of the transaction ID row plus its
        // dp(48) badge. This row has no badge, yet "Verification code" starts at the same x as
        // "Transaction ID", because both labels then add the same dp(8) text padding: 56 + 8 = 8 +
        // 48 + 8 = 64.
        llFourthView.setPadding(AndroidUtilities.dp(56), AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
        TextView tvThirdView = new TextView(context, null, android.R.attr.textViewStyle);
        tvThirdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvThirdView.setPadding(AndroidUtilities.dp(8), 0, 0, 0);
        ViewUtilities.setNormalTextStyle(tvThirdView);
        tvThirdView.setGravity(Gravity.CENTER_VERTICAL);
        tvThirdView.setText("Verification code");
        llFourthView.addView(tvThirdView);
        // No initial text is set, so the code stays blank until a caller fills tvVerificationCode.
        tvVerificationCode = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tvVerificationCode);
        tvVerificationCode.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvVerificationCode.setPadding(AndroidUtilities.dp(8), 0, 0, 0);
        tvVerificationCode.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        llFourthView.addView(tvVerificationCode);
        llThirdView.addView(llFourthView);
        llThirdView.addView(ViewUtilities.getDivider(context));
        // The second barcode slot uses the same dp(80) height, FIT_CENTER scaling and
        // barCodeMargin padding as ivTransactionBarcode, so the two images line up inside the step
        // 2 card.
        ivVerificationBarcode = new AutoLoadImageView(context);
        ivVerificationBarcode.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(80)));
        ivVerificationBarcode.setAdjustViewBounds(true);
        ivVerificationBarcode.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivVerificationBarcode.setPadding(AndroidUtilities.dp(barCodeMargin), AndroidUtilities.dp(barCodeMargin), AndroidUtilities.dp(barCodeMargin), AndroidUtilities.dp(barCodeMargin));
        llThirdView.addView(ivVerificationBarcode);
        // The step 2 card is added to llView as one block: ID row, barcode, code row, then
        // barcode.
        llView.addView(llThirdView);
        llView.addView(ViewUtilities.getDivider(context));
        // Step 3 row: badge "3", the "Payable Amount" label and the value tvAmount. It uses the
        // same dp(16) left padding and badge layout as the step 1 row.
        LinearLayout llFifthView = new LinearLayout(context);
        llFifthView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llFifthView.setGravity(Gravity.CENTER_HORIZONTAL);
        llFifthView.setOrientation(LinearLayout.HORIZONTAL);
        llFifthView.setGravity(Gravity.CENTER_VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            llFifthView.setBackground(ViewUtilities.getBackgroundDrawable());
        } else {
            llFifthView.setBackgroundDrawable(ViewUtilities.getBackgroundDrawable());
        }
        llFifthView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        TextDrawable textCircleDrawable3 = new TextDrawable(context, "3", new OvalShape());
        textCircleDrawable3.setIntrinsicHeight(AndroidUtilities.dp(badgeSize));
        textCircleDrawable3.setIntrinsicWidth(AndroidUtilities.dp(badgeSize));
        textCircleDrawable3.setBounds(new Rect(0, 0, AndroidUtilities.dp(badgeSize), AndroidUtilities.dp(badgeSize)));
        textCircleDrawable3.getPaint().setColor(context.getResources().getColor(android.R.color.black));
        ImageView ivView3 = new ImageView(context);
        ivView3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ivView3.setImageDrawable(textCircleDrawable3);
        llFifthView.addView(ivView3);
        TextView tvFourthView = new TextView(context, null, android.R.attr.textViewStyle);
        tvFourthView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvFourthView.setPadding(AndroidUtilities.dp(8), 0, 0, 0);
        ViewUtilities.setNormalTextStyle(tvFourthView);
        tvFourthView.setGravity(Gravity.CENTER_VERTICAL);
        tvFourthView.setText("Payable Amount");
        llFifthView.addView(tvFourthView);
        // Starts empty. The same MATCH_PARENT width and END gravity used for tvTransactionId
        // right-align the amount.
        tvAmount = new TextView(context, null, android.R.attr.textViewStyle);
        tvAmount.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvAmount.setPadding(AndroidUtilities.dp(8), 0, 0, 0);
        ViewUtilities.setNormalTextStyle(tvAmount);
        tvAmount.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        llFifthView.addView(tvAmount);
        llView.addView(llFifthView);
        llView.addView(ViewUtilities.getDivider(context));
        LinearLayout llSixthView = new LinearLayout(context);
        llSixthView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llSixthView.setOrientation(LinearLayout.VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            llSixthView.setBackground(ViewUtilities.getBackgroundDrawable());
        } else {
            llSixthView.setBackgroundDrawable(ViewUtilities.getBackgroundDrawable());
        }
        // Notes card: the tvNote heading, the tvDescription fee text and the tvPayBefore line,
        // separated by dividers and padded dp(16) on every side.
        llSixthView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        tvNote = new TextView(context, null, android.R.attr.textViewStyle);
        tvNote.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvNote.setPadding(0, 0, 0, AndroidUtilities.dp(8));
        ViewUtilities.setNormalTextStyle(tvNote);
        tvNote.setGravity(Gravity.CENTER_VERTICAL);
        tvNote.setText("Note:");
        llSixthView.addView(tvNote);
        llSixthView.addView(ViewUtilities.getDivider(context));
        tvDescription = new TextView(context, null, android.R.attr.textViewStyle);
        ViewUtilities.setNormalTextStyle(tvDescription);
        tvDescription.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvDescription.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
        tvDescription.setGravity(Gravity.CENTER_VERTICAL);
        // The fee sentence is fixed here; because tvDescription is public, a caller can replace it
        // after the tree is built.
        tvDescription.setText("* Extra RM 1.00 will be charged as convenience fee, rounded to the nearest 0 or 5 cent");
        llSixthView.addView(tvDescription);
        llSixthView.addView(ViewUtilities.getDivider(context));
        tvPayBefore = new TextView(context, null, android.R.attr.textViewStyle);
        tvPayBefore.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvPayBefore.setPadding(0, AndroidUtilities.dp(8), 0, 0);
        ViewUtilities.setNormalTextStyle(tvPayBefore);
        tvPayBefore.setGravity(Gravity.CENTER_VERTICAL);
        // This text stays as written unless a caller sets tvPayBefore.
        tvPayBefore.setText("** Please pay before .......");
        llSixthView.addView(tvPayBefore);
        llView.addView(llSixthView);
        // llView is added first and rlProgress second. A RelativeLayout draws its children in the
        // order they were added, so the progress layout is drawn above the content wherever the
        // two overlap.
        rlParent.addView(llView);
        rlProgress = ViewUtilities.getProgressLayout(context);
        rlParent.addView(rlProgress);
        // Returning the ScrollView lets the caller attach the whole screen with one call, and the
        // public fields already point into this tree.
        svScrollView.addView(rlParent);
        return svScrollView;
    }
}
