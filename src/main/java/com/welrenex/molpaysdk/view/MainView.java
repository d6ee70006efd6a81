package com.welrenex.molpaysdk.view;

import android.os.Bundle;

import com.welrenex.molpaysdk.model.ChannelModel;

/**
 * View that will be render for main form.
 */
public interface MainView extends LoadDataView {
    /**
     * Render the main form.
     * @param args The main form bundle.
     */
    void renderPaymentInfo(Bundle args);

    /**
     * Opens channel selection with the form's Bundle.
     */
    void viewChannel(Bundle args);

    void proceed(Bundle args);

    /**
     * Shows details of the selected channel.
     */
    void renderChannelInfo(ChannelModel channelModel);

}
