package com.welrenex.molpaysdk.view;

import android.content.Context;

/**
 * Interface representing a View in a model view presenter (MVP) pattern.
 * It will be used to display data loading.
 */
public interface LoadDataView {
    /**
     * Show a view with a progress bar indicating a loading process.
     */
    void showLoading();

    /**
     * Hide a loading view.
     */
    void hideLoading();

    /**
     * Show a retry option in case of an error when loading data.
     */
    void showRetry();

    /**
     * Hide retry option when data loading process is done.
     */
    void hideRetry();

    /**
     * Show an error message
     */
    void showError(String title, String desc);

    /**
     * Gets a {@link Context}.
     */
    Context getContext();
}
