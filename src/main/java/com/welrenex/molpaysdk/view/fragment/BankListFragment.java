/*
 * Shows a searchable dialog list of bank names and reports the tapped name to the callback given
 * at construction, then closes. setupUI runs from onCreateView. It installs an empty adapter,
 * wires the item tap, retry button, search box and clear icon, and only then creates the presenter
 * and loads the banks. The presenter answers through renderBanks, the loading and retry toggles,
 * and showError. Typing filters the adapter's list in place; the full list stays in the adapter
 * until a new one is rendered.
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
import com.welrenex.molpaysdk.presenter.BankListPresenter;
import com.welrenex.molpaysdk.view.BankListView;
import com.welrenex.molpaysdk.view.adapter.BankListAdapter;
import com.welrenex.molpaysdk.view.generator.ListView;

import java.util.ArrayList;
import java.util.List;

public class BankListFragment extends DialogListFragment implements BankListView {

    /**
     * Created in initialize at the end of setupUI, so it exists before onResume, onPause or
     * onDestroy use it.
     */
    BankListPresenter bankListPresenter;
    private BankListAdapter listAdapter;
    ListView fragmentView = new ListView();

    public BankListFragment() {
    }

    /**
     * Only this constructor receives the callback; a fragment recreated by the framework goes
     * through the empty constructor instead.
     */
    @SuppressLint("ValidFragment")
    public BankListFragment(OnListItemClickedCallback listItemClickedCallback) {
        super(listItemClickedCallback);
    }

    /**
     * Builds the fragment with its callback and attaches the bundle the presenter is created from.
     */
    public static BankListFragment Instance(Bundle bundle, OnListItemClickedCallback listItemClickedCallback) {
        BankListFragment fragment = new BankListFragment(listItemClickedCallback);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built with the activity's static context, not the container's, so a null
        // container does not matter here.
        View rootView = fragmentView.generateListView(WelreNexActivity.getContext());
        setupUI();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        bankListPresenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bankListPresenter.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bankListPresenter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initialize() {
        this.bankListPresenter = new BankListPresenter(getArguments());
        this.bankListPresenter.setView(this);
    }

    void setupUI() {
        /**
         * Start the adapter with an empty list so it never holds null
         */
        this.listAdapter = new BankListAdapter(new ArrayList<String>());
        this.fragmentView.listView.setAdapter(this.listAdapter);

        this.fragmentView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem reads the adapter's filtered list, so the position matches the row that
                // is visible while a search is active.
                listItemClickedCallback.onListItemClicked(BankListFragment.this.listAdapter.getItem(position).toString());
                dismiss();
            }
        });
        fragmentView.btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry calls the presenter's initialize again, as the first load did.
                loadBankList();
            }
        });
        fragmentView.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, typed away or cleared by the icon, brings back every bank.
                listAdapter.getFilter().filter(s.toString());
            }
        });
        fragmentView.etSearch.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                // Only the right-hand icon clears the search; taps on other drawable positions are
                // ignored.
                switch (target) {
                    case RIGHT:
                        fragmentView.etSearch.setText(null);
                        // An empty query matches every bank, so this brings back the full list.
                        listAdapter.getFilter().filter("");
                        break;
                    default:
                        break;
                }
            }
        });

        // The presenter is created after the adapter and listeners exist, so any result from the
        // first load has an adapter to land in.
        initialize();

        loadBankList();
    }

    private void loadBankList() {
        // Used for both the first load and each retry.
        this.bankListPresenter.initialize();
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, which is null while the fragment is detached.
        return getActivity();
    }

    @Override
    public void renderBanks(List<String> banks) {
        // Skips results that arrive before setupUI has made the adapter; setBankList throws if
        // banks is null.
        if (listAdapter != null) {
            listAdapter.setBankList(banks);
        }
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
        // The retry panel is shown only when the presenter asks for it, and the retry button
        // inside it reloads the list.
        fragmentView.rlRetry.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRetry() {
        fragmentView.rlRetry.setVisibility(View.GONE);
    }

    @Override
    public void showError(String title, String message) {
        Utils.getInstance().showAlert(getActivity(), title, message, null);
    }

}
