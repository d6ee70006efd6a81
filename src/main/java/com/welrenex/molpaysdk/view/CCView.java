/*
 * Extends the loading-view contract with three callbacks that each take a Bundle.
 */
package com.welrenex.molpaysdk.view;

import android.os.Bundle;

public interface CCView extends LoadDataView {
    void renderPaymentInfo(Bundle args);

    void showAddCardView(Bundle args);

    void proceed(Bundle args);
}
