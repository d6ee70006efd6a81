package com.welrenex.molpaysdk.view;

import java.util.List;

/**
 * Interface that represents a View that will use to load bank list.
 */
public interface BankListView extends LoadDataView {
    /**
     * Render a bank list into the screen.
     *
     * @param bankList The bank list that will be shown.
     */
    void renderBanks(List<String> bankList);
}
