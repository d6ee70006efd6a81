/*
 * Shows a convenience-store cash payment receipt with two barcodes and closes the payment screen
 * with a result. onActivityCreated builds a CashPresenter from the fragment arguments and
 * initializes it; the presenter then drives renderReceiptInfo, closeAlert, returnResults and the
 * loading and error methods. Text fields come mostly from the bundle the presenter passes in,
 * while the amount and both barcode values come from the fragment arguments. Each barcode is drawn
 * in a one-shot layout listener, once its ImageView has a measured size.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.WriterException;
import com.welrenex.molpaysdk.BarcodeUtils;
import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.presenter.CashPresenter;
import com.welrenex.molpaysdk.view.ReceiptView;
import com.welrenex.molpaysdk.view.generator.SevenElevenView;

import org.json.JSONArray;

public class SevenElevenFragment extends BaseFragment implements ReceiptView {

    private static final String imgUrl = "https://barcode.example/barcode.php?auth=YOUR_AUTH_KEY&barcode=";

    public static SevenElevenFragment Instance(Bundle extras) {
        SevenElevenFragment instance = new SevenElevenFragment();
        instance.setArguments(extras);
        return instance;
    }

    /**
     * Created in onActivityCreated. pause, resume and destroy depend on that having run first.
     */
    CashPresenter sevenElevenPresenter;

    SevenElevenView fragmentView;

    public SevenElevenFragment() {
        fragmentView = new SevenElevenView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = fragmentView.generateSevenElevenView(container.getContext());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.initialize();
        this.loadReceiptInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        sevenElevenPresenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        sevenElevenPresenter.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sevenElevenPresenter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void renderReceiptInfo(Bundle data) {
        try {
            // Everything up to the barcode setup sits in one try block. An exception at any step,
            // such as a bad NOTES value, skips the rest, including both barcodes.
            fragmentView.tvVerificationCode.setText(data.getString("PCODE"));
            fragmentView.tvTransactionId.setText(data.getString("mp_transaction_id"));
            // Currency comes from the presenter's bundle but the payable amount from the
            // arguments, for example "MYR" and "25.00" show as "MYR25.00*".
            fragmentView.tvAmount.setText(String.format("%s%s*", data.getString("mp_currency"), getArguments().getString("PAYABLE_AMOUNT")));
            fragmentView.tvDescription.setText(data.getString("DESCRIPTION"));
            fragmentView.tvPayBefore.setText(data.getString("EXPIRED_AT"));

            // When NOTES parses, entries 0 and 1 replace the DESCRIPTION and EXPIRED_AT text set
            // just above.
            JSONArray notes = new JSONArray(data.getString("NOTES"));
            fragmentView.tvDescription.setText(notes.getString(0));
            fragmentView.tvPayBefore.setText(notes.getString(1));

            // Barcodes are drawn once the image views have been measured
            if (fragmentView.ivTransactionBarcode != null && fragmentView.ivVerificationBarcode != null) {
                ViewTreeObserver vto = fragmentView.ivTransactionBarcode.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first means the bitmap is encoded once, even
                        // though global layout fires on every later layout pass.
                        fragmentView.ivTransactionBarcode.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int width = fragmentView.ivTransactionBarcode.getMeasuredWidth();
                        int height = fragmentView.ivTransactionBarcode.getMeasuredHeight();

                        Bitmap barcode = null;
                        try {
                            // The bitmap is 100 pixels narrower and 10 shorter than the view, so a
                            // 600 by 200 view gets a 500 by 190 EAN-13 image of the transaction
                            // id.
                            barcode = BarcodeUtils.encodeAsBitmap(getArguments().getString(("mp_transaction_id")), BarcodeFormat.EAN_13, width - 100, height - 10);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        } catch (FormatException e) {
                            e.printStackTrace();
                        }
                        // If encoding threw, barcode is still null and the image view is cleared.
                        fragmentView.ivTransactionBarcode.setImageBitmap(barcode);
                    }
                });

                vto = fragmentView.ivVerificationBarcode.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        fragmentView.ivVerificationBarcode.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int width = fragmentView.ivVerificationBarcode.getMeasuredWidth();
                        int height = fragmentView.ivVerificationBarcode.getMeasuredHeight();

                        Bitmap barcode = null;
                        try {
                            // Same sizing as the transaction barcode, but encodes PCODE from the
                            // arguments rather than from the presenter's bundle.
                            barcode = BarcodeUtils.encodeAsBitmap(getArguments().getString(("PCODE")), BarcodeFormat.EAN_13, width - 100, height - 10);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        } catch (FormatException e) {
                            e.printStackTrace();
                        }
                        fragmentView.ivVerificationBarcode.setImageBitmap(barcode);
                    }
                });
            }

        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void closeAlert() {
        Utils.getInstance().showAlert(getActivity(), "Close Payment Page", "Please take a screenshot of receipt before closing the page. Are you sure?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the confirming button calls collectResult; any other dismissal keeps the
                // receipt on screen.
                sevenElevenPresenter.collectResult();
            }
        });
    }

    @Override
    public void returnResults(Intent data) {
        // A non-null intent finishes with RESULT_OK and that data; null finishes with
        // RESULT_CANCELED.
        if(data != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
    }

    @Override
    public void showLoading() {
        fragmentView.rlProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        fragmentView.rlProgress.setVisibility(View.GONE);
    }

    @Override
    public void showRetry() {

    }

    @Override
    public void hideRetry() {

    }

    @Override
    public void showError(String title, String message) {
        // No click listener is passed, so the alert only informs and the activity stays open.
        Utils.getInstance().showAlert(getActivity(), title, message, null);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    private void initialize() {
        sevenElevenPresenter = new CashPresenter(getArguments());
        sevenElevenPresenter.setView(this);
    }

    void loadReceiptInfo() {
        sevenElevenPresenter.initialize();
    }
}
