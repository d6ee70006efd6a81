package com.welrenex.molpaysdk.view;

import android.os.Bundle;

import com.welrenex.molpaysdk.model.ChannelModel;

import java.util.List;

/**
 * Interface that represents a View that will use to load channel list.
 */
public interface ChannelView extends LoadDataView {
    /**
     * Render channel list into screen.
     *
     * @param channelList list that will be shown.
     */
    void renderChannels(List<ChannelModel> channelList);

    /**
     * Opens card entry for credit card payments without a stored token.
     */
    void viewNoTokenCreditCard(Bundle args);

    /**
     * Opens the credit card screen.
     */
    void viewCreditCard(Bundle args);

    /**
     * Opens the web payment page.
     */
    void viewWebView(Bundle args);

    /**
     * Opens the BCard screen.
     */
    void viewBCard(Bundle args);
}
