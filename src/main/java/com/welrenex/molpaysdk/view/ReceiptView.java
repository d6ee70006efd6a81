/*
 * Extends the loading-view contract to render receipt data, return a result Intent and close an
 * alert.
 */
package com.welrenex.molpaysdk.view;

import android.content.Intent;
import android.os.Bundle;

public interface ReceiptView extends LoadDataView {
    void renderReceiptInfo(Bundle args);

    void returnResults(Intent data);

    void closeAlert();
}
