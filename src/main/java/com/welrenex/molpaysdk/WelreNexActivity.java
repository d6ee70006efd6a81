/*
 * Hosts the SDK's pages in one portrait screen and builds its layout in code. It reads the
 * merchant settings from the launching intent, starts on MainFragment, and swaps fragments in the
 * main content area when its fragments report actions through the listener interfaces. Channel
 * mask names decide which payment or receipt page opens next. Country and bank pickers appear as
 * dialogs over the current page. Back handling is shared by the toolbar button and the system back
 * key: a ReceiptView page closes its alert instead of being left.
 */
package com.welrenex.molpaysdk;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.welrenex.molpaysdk.model.ChannelModel;
import com.welrenex.molpaysdk.view.ReceiptView;
import com.welrenex.molpaysdk.view.activity.BaseActivity;
import com.welrenex.molpaysdk.view.fragment.BCardFragment;
import com.welrenex.molpaysdk.view.fragment.BankListFragment;
import com.welrenex.molpaysdk.view.fragment.ChannelFragment;
import com.welrenex.molpaysdk.view.fragment.CountryListFragment;
import com.welrenex.molpaysdk.view.fragment.CreditCardFragment;
import com.welrenex.molpaysdk.view.fragment.CreditCardNoTokenFragment;
import com.welrenex.molpaysdk.view.fragment.DialogListFragment;
import com.welrenex.molpaysdk.view.fragment.EPayFragment;
import com.welrenex.molpaysdk.view.fragment.MainFragment;
import com.welrenex.molpaysdk.view.fragment.PermataBankFragment;
import com.welrenex.molpaysdk.view.fragment.SevenElevenFragment;
import com.welrenex.molpaysdk.view.fragment.WebViewFragment;
import com.welrenex.molpaysdk.view.generator.MainActivityView;

/**
 * UI main activity class (The only activity in SDK)
 */
public class WelreNexActivity extends BaseActivity implements MainFragment.MainViewListener,ChannelFragment.ChannelViewListener,
		CreditCardNoTokenFragment.CCNoTokenViewListener, WebViewFragment.WebViewListener{

	/**
	 * The view generator builds the layout and exposes rlActionBar, mainContent, navigationView
	 * and etSearch. These fields are used only after generateMainActivityView has run in onCreate.
	 */
	MainActivityView activityView = new MainActivityView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Window features must be requested before setContentView, because Android throws if they
		// are requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(activityView.generateMainActivityView(this));

		int actionBarColor = getIntent().getIntExtra(PConstants.MP_ACTION_BAR_COLOR, -1);
		if(actionBarColor != -1){
			activityView.rlActionBar.setBackgroundColor(actionBarColor);
		}

		//start with the main page (MainFragment)
		addFragment(activityView.mainContent.getId(), MainFragment.Instance(getMerchantData()));

		//back button click event
		activityView.navigationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Focus is read first, so the soft keyboard can be hidden before leaving the page.
				View view = getCurrentFocus();

				// With text in the search box, one tap only clears it and stays on the page. A
				// second tap then navigates back.
				if(!TextUtils.isEmpty(activityView.etSearch.getText().toString())){
					activityView.etSearch.setText(null);
				}else{
					// When no view has focus, getCurrentFocus returns null and the keyboard step
					// is skipped.
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}

					FragmentManager fragmentManager = getFragmentManager();
					Fragment fr = fragmentManager.findFragmentById(MainActivityView.MAIN_CONTENT_ID);
					if (fr instanceof ReceiptView) {
						((ReceiptView) fr).closeAlert();
					}else{
						onBackPressed();
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getFragmentManager();
		Fragment fr = fragmentManager.findFragmentById(MainActivityView.MAIN_CONTENT_ID);
		// On a receipt page, back closes the receipt's alert instead of popping the page, matching
		// the toolbar button.
		if (fr instanceof ReceiptView) {
			((ReceiptView) fr).closeAlert();
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * callback to open the channel selection page
	 * **/
	@Override
	public void onChannelClicked(Bundle channelData) {
		// replaceFragment and addFragment are inherited from BaseActivity. Every page swap here
		// targets the mainContent container.
		replaceFragment(activityView.mainContent.getId(), ChannelFragment.Instance(channelData));
	}

	/**
	 * click event/callback for any action/button in main page (page 1)
	 * **/
	@Override
	public void onProceedClicked(Bundle mainData) {
		// This is null when the user has not picked a channel.
		ChannelModel selectedChannel = (ChannelModel) mainData.getSerializable(PConstants.MP_SR_CHANNEL);
		// Mask names decide the next page. "credit" and "credit3" are matched case-sensitively and
		// go to card pages. "pointbcard" in any case goes to the BCard form, and anything else
		// goes to WebViewFragment. For example, "Credit" fails both card checks and the BCard
		// check, so it opens WebViewFragment.
		if(selectedChannel == null){//if no channel selected
			replaceFragment(activityView.mainContent.getId(), ChannelFragment.Instance(mainData));

		}else if("credit".equals(selectedChannel.getMaskName())
				|| "credit3".equals(selectedChannel.getMaskName())){
			//to show add new card
			if(mainData.getString(Constants.Params.CC_LIST)==null){
				// A null CC_LIST means no saved cards, so the new-card form opens. Any non-null
				// string, even an empty one, opens the saved-card list.
				replaceFragment(activityView.mainContent.getId(), CreditCardNoTokenFragment.Instance(mainData));
			}else{
				replaceFragment(activityView.mainContent.getId(), CreditCardFragment.Instance(mainData));
			}

		}else if("pointbcard".equalsIgnoreCase(selectedChannel.getMaskName())){
			replaceFragment(activityView.mainContent.getId(), BCardFragment.Instance(mainData));
		}else{
			replaceFragment(activityView.mainContent.getId(), WebViewFragment.Instance(mainData));
		}
	}

	/**
	 * callback for any action/button in web view
	 * **/
	@Override
	public void onContinueWebView(Bundle mainData) {
		replaceFragment(activityView.mainContent.getId(), WebViewFragment.Instance(mainData));
	}

	/**
	 * callback for continue button in show existing card list
	 * **/
	@Override
	public void onContinueCreditCard(Bundle mainData) {
		replaceFragment(activityView.mainContent.getId(), CreditCardFragment.Instance(mainData));
	}

	/**
	 * callback for continue button in credit card input form
	 * **/
	@Override
	public void onContinueNoTokenCreditCard(Bundle mainData) {
		replaceFragment(activityView.mainContent.getId(), CreditCardNoTokenFragment.Instance(mainData));
	}

	/**
	 * callback for continue button in BCard input form
	 * **/
	@Override
	public void onContinueBCard(Bundle mainData) {
		replaceFragment(activityView.mainContent.getId(), BCardFragment.Instance(mainData));
	}

	/**
	 * callback for select country
	 * **/
	@Override
	public void onCountryClicked(Bundle mainData, DialogListFragment.OnListItemClickedCallback listItemClickedCallback) {
		// The picker is shown as a dialog over the current page rather than replacing it. The item
		// callback is handed to the dialog so the chosen country reaches the requesting page.
		showDialog(CountryListFragment.Instance(mainData,listItemClickedCallback));
	}

	/**
	 * callback for select bank
	 * **/
	@Override
	public void onBankClicked(Bundle mainData, DialogListFragment.OnListItemClickedCallback listItemClickedCallback) {
		// The bank picker works the same way as the country picker, returning the choice through
		// listItemClickedCallback.
		showDialog(BankListFragment.Instance(mainData,listItemClickedCallback));
	}

	/**
	 * callback for any pay button click
	 * **/
	@Override
	public void onPayClicked(Bundle payData) {
		replaceFragment(activityView.mainContent.getId(), WebViewFragment.Instance(payData));
	}

	/**
	 * callback for credit card add new button click
	 * **/
	@Override
	public void onAddCardClicked(Bundle mainData) {
		replaceFragment(activityView.mainContent.getId(), CreditCardNoTokenFragment.Instance(mainData));
	}

	@Override
	public void viewReceipt(Bundle channel) {
		// The bundle must carry a ChannelModel under MP_SR_CHANNEL, because getMaskName is called
		// on it without a null check.
		ChannelModel channelModel = (ChannelModel) channel.getSerializable(PConstants.MP_SR_CHANNEL);

		// "cash", "Cash-PermataBank" and "epay" are matched case-insensitively. Any other mask
		// name leaves the current page unchanged.
		if("cash".equalsIgnoreCase(channelModel.getMaskName())){
			replaceFragment(activityView.mainContent.getId(), SevenElevenFragment.Instance(channel));
		}else if("Cash-PermataBank".equalsIgnoreCase(channelModel.getMaskName())){
			replaceFragment(activityView.mainContent.getId(), PermataBankFragment.Instance(channel));
		}else if("epay".equalsIgnoreCase(channelModel.getMaskName())){
			replaceFragment(activityView.mainContent.getId(), EPayFragment.Instance(channel));
		}
	}

	//get data from intent
	public Bundle getMerchantData(){
		// A missing string extra is stored as null, and a missing boolean extra as false.
		// Fragments therefore always see every key.
		Bundle bundle = new Bundle();
		bundle.putString(PConstants.MP_MERCHANT_ID, getIntent().getStringExtra(PConstants.MP_MERCHANT_ID));
		bundle.putString(PConstants.MP_APP_NAME, getIntent().getStringExtra(PConstants.MP_APP_NAME));
		bundle.putString(PConstants.MP_VERIFICATION_KEY, getIntent().getStringExtra(PConstants.MP_VERIFICATION_KEY));
		bundle.putString(PConstants.MP_USERNAME, getIntent().getStringExtra(PConstants.MP_USERNAME));
		bundle.putString(PConstants.MP_PASSWORD, getIntent().getStringExtra(PConstants.MP_PASSWORD));
		bundle.putString(PConstants.MP_ORDER_ID, getIntent().getStringExtra(PConstants.MP_ORDER_ID));
		bundle.putString(PConstants.MP_COUNTRY, getIntent().getStringExtra(PConstants.MP_COUNTRY));
		bundle.putString(PConstants.MP_AMOUNT, getIntent().getStringExtra(PConstants.MP_AMOUNT));
		bundle.putString(PConstants.MP_BILL_NAME, getIntent().getStringExtra(PConstants.MP_BILL_NAME));
		bundle.putString(PConstants.MP_BILL_EMAIL, getIntent().getStringExtra(PConstants.MP_BILL_EMAIL));
		bundle.putString(PConstants.MP_BILL_MOBILE, getIntent().getStringExtra(PConstants.MP_BILL_MOBILE));
		bundle.putString(PConstants.MP_BILL_DESCRIPTION, getIntent().getStringExtra(PConstants.MP_BILL_DESCRIPTION));
		bundle.putString(PConstants.MP_CURRENCY, getIntent().getStringExtra(PConstants.MP_CURRENCY));
		bundle.putString(PConstants.MP_CHANNEL, getIntent().getStringExtra(PConstants.MP_CHANNEL));
		bundle.putBoolean(PConstants.MP_CHANNEL_EDITING, getIntent().getBooleanExtra(PConstants.MP_CHANNEL_EDITING,false));
		bundle.putBoolean(PConstants.MP_EDITING_ENABLED, getIntent().getBooleanExtra(PConstants.MP_EDITING_ENABLED,false));
		bundle.putBoolean(PConstants.MP_SECURE_MODE_ENABLED, getIntent().getBooleanExtra(PConstants.MP_SECURE_MODE_ENABLED,false));
		bundle.putBoolean(PConstants.MP_RECEIPT_ENABLED, getIntent().getBooleanExtra(PConstants.MP_RECEIPT_ENABLED,false));
		bundle.putBoolean(PConstants.MP_IS_ESCROW, getIntent().getBooleanExtra(PConstants.MP_IS_ESCROW,false));

		// Both colours must be present, or no array is stored. For example, setting only the
		// normal colour leaves -1 for pressed, so the button colours stay at their defaults.
		int normal = getIntent().getIntExtra(PConstants.MP_BUTTON_NORMAL_COLOR, -1);
		int pressed = getIntent().getIntExtra(PConstants.MP_BUTTON_PRESSED_COLOR, -1);
		if(normal!=-1 && pressed!=-1){
			bundle.putIntArray(PConstants.MP_BUTTON_NORMAL_COLOR, new int[]{normal, pressed});
		}

		// The token is copied under the literal key "token", the same value as
		// Constants.JSON.TOKEN, rather than under a PConstants key.
		bundle.putString("token", getIntent().getStringExtra("token"));
		return bundle;
	}

}
