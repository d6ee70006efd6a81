/*
 * Shows a searchable list of countries in a dialog, hands the tapped item to the callback given at
 * construction and then closes. onCreateView builds the layout and calls setupUI, which wires the
 * adapter and listeners, creates the presenter from the fragment arguments and asks it to load.
 * The presenter then drives the screen through renderCountries, the loading and retry toggles and
 * showError. The presenter exists only once onCreateView has run setupUI, and the lifecycle
 * methods below call it.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welrenex.molpaysdk.WelreNexActivity;
import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.component.CustomEditText;
import com.welrenex.molpaysdk.model.CountryModel;
import com.welrenex.molpaysdk.presenter.CountryListPresenter;
import com.welrenex.molpaysdk.view.CountryListView;
import com.welrenex.molpaysdk.view.adapter.CountryListAdapter;
import com.welrenex.molpaysdk.view.generator.ListView;

import java.util.ArrayList;
import java.util.List;

public class CountryListFragment extends DialogListFragment implements CountryListView{
    /**
     * Generated layout holder; its listView, etSearch, btnRetry, rlProgress and rlRetry fields are
     * used directly below.
     */
    ListView fragmentView = new ListView();
    private CountryListAdapter listAdapter;
    CountryListPresenter countryListPresenter;

    public CountryListFragment(){
    }

    /**
     * Stores the callback in DialogListFragment.listItemClickedCallback, which the item click
     * handler later calls.
     */
    @SuppressLint("ValidFragment")
    public CountryListFragment(OnListItemClickedCallback listItemClicked){
        super(listItemClicked);
    }

    /**
     * Passes the callback through the constructor and attaches the bundle as arguments; initialize
     * later hands those arguments to the presenter.
     */
    public static CountryListFragment Instance(Bundle bundle, OnListItemClickedCallback callback){
        CountryListFragment fragment = new CountryListFragment(callback);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built from WelreNexActivity.getContext() rather than the inflater or
        // container, so WelreNexActivity must already hold a context when this runs.
        View view = fragmentView.generateListView(WelreNexActivity.getContext());
        // Must follow generateListView, because setupUI reads the views that call has just built.
        setupUI();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        countryListPresenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        countryListPresenter.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        countryListPresenter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initialize(){
        countryListPresenter = new CountryListPresenter(getArguments());
        countryListPresenter.setView(this);
    }

    void setupUI() {
        // The adapter starts empty and is filled later by renderCountries.
        listAdapter = new CountryListAdapter(new ArrayList<CountryModel>());
        fragmentView.listView.setAdapter(listAdapter);
        fragmentView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reports the adapter's item at the tapped position to the callback, then
                // dismisses the dialog.
                listItemClickedCallback.onListItemClicked(listAdapter.getItem(position));
                dismiss();
            }
        });
        fragmentView.btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reruns the same presenter's initialize; no new presenter is created.
                loadCountryList();
            }
        });
        fragmentView.listView.setTextFilterEnabled(true);
        fragmentView.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field, typed away or cleared by the icon below, shows the full list again.
                listAdapter.getFilter().filter(editable.toString());
            }
        });
        fragmentView.etSearch.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
            public void onClick(DrawablePosition target) {
                // Only a tap on the right-hand drawable clears the search; taps on other drawables
                // are ignored.
                switch (target) {
                    case RIGHT:
                        fragmentView.etSearch.setText(null);
                        listAdapter.getFilter().filter("");
                        break;
                    default:
                        break;
                }
            }
        });

        // The presenter is created after all listeners are wired and before loadCountryList, which
        // needs it to exist.
        initialize();
        loadCountryList();
    }

    private void loadCountryList(){
        countryListPresenter.initialize();
    }

    @Override
    public void renderCountries(List<CountryModel> countryModelList) {
        // Skips rendering when the presenter reports before setupUI has created the adapter.
        if(listAdapter != null)
            listAdapter.setCountryList(countryModelList);
    }

    @Override
    public void showLoading() {
        fragmentView.rlProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        fragmentView.rlProgress.setVisibility(View.GONE);
    }

    @Override
    public void showRetry() {
        fragmentView.rlRetry.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRetry() {
        fragmentView.rlRetry.setVisibility(View.GONE);
    }

    @Override
    public void showError(String title, String message) {
        // Errors appear as an alert on the host activity, with no click listener attached.
        Utils.getInstance().showAlert(getActivity(), title, message, null);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }
}
