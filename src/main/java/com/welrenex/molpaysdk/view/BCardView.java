/*
 * Extends the loading-view contract with two callbacks that each receive a payment Bundle.
 */
package com.welrenex.molpaysdk.view;

import android.os.Bundle;

public interface BCardView extends LoadDataView {
    void renderPaymentInfo(Bundle args);

    void proceed(Bundle args);
}
