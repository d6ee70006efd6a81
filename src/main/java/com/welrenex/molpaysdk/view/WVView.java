package com.welrenex.molpaysdk.view;

import android.content.Intent;
import android.os.Bundle;

/**
 * View that will be render for onlinePaymentPortal.
 */
public interface WVView extends LoadDataView {
    /**
     * Return the payment results to the caller.
     * @param data The returned Intent.
     */
    void returnResults(Intent data);

    /**
     * Shows the receipt for cash channels, using the Bundle filled with response fields.
     */
    void viewReceipt(Bundle args);

    /**
     * Closes any alert currently shown by the web view screen.
     */
    void closeAlert();
}
