/*
 * Builds a country list from the JDK's ISO country codes, named in the default locale, and renders
 * it in a CountryListView without any request. setView rejects null and must be called before
 * initialize, because each step calls into the stored view.
 */
package com.welrenex.molpaysdk.presenter;

import android.os.Bundle;

import com.welrenex.molpaysdk.model.CountryModel;
import com.welrenex.molpaysdk.view.CountryListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryListPresenter implements Presenter {


    final Bundle args;

    CountryListView listView;

    public CountryListPresenter(Bundle args) {
        this.args = args;
    }

    public void setView(CountryListView view) {
        if (view == null) {
            throw new NullPointerException("ListView cannot be null");
        }
        this.listView = view;
    }


    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }


    public void initialize() {

        loadCountryList();
    }

    private void loadCountryList() {

        hideViewRetry();
        showViewLoading();
        // Each two-letter code becomes a Locale with an empty language, so getDisplayName yields
        // just the country name. For example, "MY" gives "Malaysia" when the default locale is
        // English, and getCountry keeps "MY" as the code.
        String[] countryCodes = Locale.getISOCountries();
        List<CountryModel> countries = new ArrayList<>();
        for (String countryCode : countryCodes) {
            Locale locale = new Locale("", countryCode);
            CountryModel countryModel = new CountryModel(locale.getDisplayName(), locale.getCountry());

            countries.add(countryModel);
        }

        // The list keeps the order of the ISO code array rather than sorting by display name.
        showCountryListInView(countries);
    }


    private void showViewLoading() {

        listView.showLoading();

    }


    private void hideViewLoading() {

        listView.hideLoading();

    }

    private void showViewRetry() {

        listView.showRetry();
    }


    private void hideViewRetry() {

        listView.hideRetry();
    }


    private void showErrorMessage(String title, String message) {

        listView.showError(title, message);

    }


    private void showCountryListInView(List<CountryModel> countryModelList) {

        listView.renderCountries(countryModelList);
    }

}
