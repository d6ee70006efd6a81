/*
 * Extends the loading-view contract: renders payment info with month and year item lists, and
 * passes a Bundle to three further callbacks.
 */
package com.welrenex.molpaysdk.view;

import android.os.Bundle;

import com.welrenex.molpaysdk.component.Item;

import java.util.List;

public interface CCNoTokenView extends LoadDataView {
    void renderPaymentInfo(Bundle args, List<Item> months, List<Item> years);

    void viewCountries(Bundle args);

    void viewBanks(Bundle args);

    void proceed(Bundle args);
}
