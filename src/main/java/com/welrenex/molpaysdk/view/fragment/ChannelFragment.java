/*
 * Loads the payment channels into a single-choice list, remembers the tapped row, and on proceed
 * asks the presenter to continue with that channel. onCreateView builds the views and runs
 * setupUI, which installs an empty adapter and the click handlers. onActivityCreated then creates
 * the presenter over the arguments and asks it to load channels. The presenter answers through
 * renderChannels, the loading, retry and error callbacks, and one of four view methods, each
 * forwarding its bundle to the matching listener method. The tapped row's index is kept as the
 * list view's tag, which the item and proceed handlers share.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrenex.molpaysdk.WelreNexActivity;
import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.model.ChannelModel;
import com.welrenex.molpaysdk.presenter.ChannelPresenter;
import com.welrenex.molpaysdk.view.ChannelView;
import com.welrenex.molpaysdk.view.adapter.ChannelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * First payment screen: lists channels, remembers the selection and hands the chosen channel on to
 * WelreNexActivity.
 */
public class ChannelFragment extends BaseFragment implements ChannelView {

    /**
     * Created empty in setupUI; renderChannels later replaces its contents instead of the adapter
     * itself.
     */
    private ChannelAdapter channelAdapter;
    ChannelPresenter channelPresenter;
    /**
     * Set in onAttach when the host is WelreNexActivity.
     */
    ChannelViewListener channelViewListener;

    com.welrenex.molpaysdk.view.generator.ChannelView fragmentView = new com.welrenex.molpaysdk.view.generator.ChannelView();

    /**
     * Public Constructor
     */
    public ChannelFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle must carry the "mp_button_normal_color" int array that onCreateView reads.
     */
    public static ChannelFragment Instance(Bundle bundle) {
        ChannelFragment fragment = new ChannelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both onAttach overloads set the listener so it is set on old and new platform versions; a
     * host that is not WelreNexActivity leaves it null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WelreNexActivity) {
            channelViewListener = (WelreNexActivity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof WelreNexActivity) {
            channelViewListener = (WelreNexActivity) activity;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The button colour array comes from the arguments, and the container's context is used,
        // so neither may be null here.
        View rootView = fragmentView.generateChannelFragmentView(container.getContext(), getArguments().getIntArray("mp_button_normal_color"));
        setupUI();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter must exist before loadChannelList calls its initialize; onResume, onPause
        // and onDestroy also depend on it.
        this.initialize();
        loadChannelList();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.channelPresenter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.channelPresenter.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.channelPresenter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
        Utils.getInstance().showAlert(getActivity(), title, message, null);
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, or null while the fragment is detached.
        return getActivity();
    }

    @Override
    public void renderChannels(List<ChannelModel> channels) {
        // A null list is skipped so the previous channels stay; setChannelCollection would throw
        // on null.
        if (channels != null)
            this.channelAdapter.setChannelCollection(channels);
    }

    @Override
    public void viewWebView(Bundle bundle) {
        // Each navigation callback is skipped when no WelreNexActivity listener is attached.
        if (channelViewListener != null)
            channelViewListener.onContinueWebView(bundle);
    }

    @Override
    public void viewCreditCard(Bundle bundle) {
        if (channelViewListener != null)
            channelViewListener.onContinueCreditCard(bundle);
    }

    @Override
    public void viewNoTokenCreditCard(Bundle bundle) {
        if (channelViewListener != null)
            channelViewListener.onContinueNoTokenCreditCard(bundle);
    }

    @Override
    public void viewBCard(Bundle bundle) {
        if (channelViewListener != null)
            channelViewListener.onContinueBCard(bundle);
    }

    void initialize() {
        // The presenter receives the fragment's arguments bundle and reports back through this
        // view.
        this.channelPresenter = new ChannelPresenter(getArguments());
        this.channelPresenter.setView(this);
    }

    void setupUI() {
        /**
         * Start the adapter with an empty list so it never holds null
         */
        channelAdapter = new ChannelAdapter(new ArrayList<ChannelModel>());
        fragmentView.listView.setAdapter(channelAdapter);
        // Single-choice mode with a visible selector keeps the tapped channel highlighted.
        fragmentView.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        fragmentView.listView.setSelector(android.R.color.darker_gray);
        fragmentView.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is stored as an Integer tag, which stays null until the
                // first tap; the proceed handler tests this.
                fragmentView.listView.setTag(position);
                // The presenter hears of each selection at once, separately from the proceed
                // click.
                channelPresenter.onChannelSelected((ChannelModel) parent.getAdapter().getItem(position));
            }
        });
        fragmentView.btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no row tapped the tag is null and an alert is shown; after a tap on row 2
                // the tag is 2 and the channel at index 2 goes to onContinueClicked.
                if (fragmentView.listView.getTag() == null) {
                    showError("Error", "Please select channel to proceed");
                } else {
                    // renderChannels does not clear the tag, so after the list is replaced the
                    // stored index points at whatever channel now sits at that position.
                    channelPresenter.onContinueClicked((ChannelModel) fragmentView.listView.getAdapter().getItem((int) fragmentView.listView.getTag()));
                }
            }
        });
        fragmentView.btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry calls the presenter's initialize again to reload the channels.
                loadChannelList();
            }
        });
    }

    void loadChannelList() {
        this.channelPresenter.initialize();
    }

    /**
     * Implemented by WelreNexActivity, as the casts in onAttach show; there is one method per
     * screen the chosen channel can lead to.
     */
    public interface ChannelViewListener {
        void onContinueWebView(Bundle bundle);

        void onContinueCreditCard(Bundle bundle);

        void onContinueNoTokenCreditCard(Bundle bundle);

        void onContinueBCard(Bundle bundle);
    }

}
