package com.welrenex.molpaysdk.view;

import com.welrenex.molpaysdk.model.CountryModel;

import java.util.List;

/**
 * Interface that represents a View that will use to load country list.
 */
public interface CountryListView extends LoadDataView {
    /**
     * Render a country list into the screen.
     *
     * @param countryList The country list that will be shown.
     */
    void renderCountries(List<CountryModel> countryList);
}
