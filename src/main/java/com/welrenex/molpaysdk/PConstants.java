/*
 * Names the intent extras a caller sets when launching WelreNexActivity, and the keys of the
 * bundle passed between its fragments. getMerchantData copies most of them from the intent into a
 * new bundle. Keys marked boolean are read with a default of false. The colour keys are read as
 * ints with -1 meaning unset.
 */
package com.welrenex.molpaysdk;

public class PConstants{
	/**
	 * RequestTransaction also sends MP_MERCHANT_ID, MP_AMOUNT and MP_VERIFICATION_KEY as request
	 * parameters. It adds MP_ORDER_ID or MP_TRANSACTION_ID depending on the lookup.
	 */
	public static final String MP_MERCHANT_ID = "mp_merchant_ID";
	public static final String MP_APP_NAME = "mp_app_name";
	public static final String MP_VERIFICATION_KEY = "mp_verification_key";
	public static final String MP_USERNAME = "mp_username";
	public static final String MP_PASSWORD = "mp_password";
	public static final String MP_ORDER_ID = "mp_order_ID";
	public static final String MP_COUNTRY = "mp_country";
	public static final String MP_AMOUNT = "mp_amount";
	public static final String MP_BILL_NAME = "mp_bill_name";
	public static final String MP_BILL_EMAIL = "mp_bill_email";
	public static final String MP_BILL_MOBILE = "mp_bill_mobile";
	public static final String MP_BILL_DESCRIPTION = "mp_bill_description";
	public static final String MP_CURRENCY = "mp_currency";
	public static final String MP_CHANNEL = "mp_channel";
	/**
	 * An absent boolean extra becomes false in the merchant bundle.
	 */
	public static final String MP_CHANNEL_EDITING = "mp_channel_editing";	//boolean
	public static final String MP_EDITING_ENABLED = "mp_editing_enabled";	//boolean
	public static final String MP_RECEIPT_ENABLED = "mp_receipt_enabled";	//boolean
	public static final String MP_SECURE_MODE_ENABLED = "mp_secure_mode_enabled";	//boolean
	public static final String MP_IS_ESCROW = "mp_is_escrow";	//boolean

	public static final String MP_MOLWALLET_ID = "mp_molwallet_id";
	/**
	 * This is read in onCreate as an int. When it is missing (-1), the action bar keeps its
	 * default background.
	 */
	public static final String MP_ACTION_BAR_COLOR = "mp_navigation_bar_tint_color";//color

	public static final String MP_DEBUG_MODE = "mp_debug_mode";
	public static final String MP_FILTER_VALUE = "mp_filter_value";
	public static final String MP_SELECTED_BANK = "mp_selected_bank";
	public static final String MP_SELECTED_COUNTRY = "mp_selected_country";

	/**
	 * WelreNexActivity reads both colour keys and stores the pair under the normal key only.
	 */
	public static final String MP_BUTTON_NORMAL_COLOR = "mp_button_normal_color";
	/**
	 * This is ignored unless the normal colour is also set. The stored array is ordered {normal,
	 * pressed}.
	 */
	public static final String MP_BUTTON_PRESSED_COLOR = "mp_button_pressed_color";
	public static final String MP_CHECK_SUM = "mp_check_sum";
	public static final String MP_URL_SCHEME = "mp_url_scheme";
	public static final String MP_CUSTOM_CC = "mp_custom_cc";

	public static final String MP_TRANSACTION_ID = "mp_transaction_id";
	public static final String MP_ERROR_DESC = "mp_error_desc";
	public static final String MP_STATUS_CODE = "mp_status_code";

	public static final String MP_SR_CHANNEL_LIST = "mp_sr_channel_list";
	/**
	 * This holds a serialized ChannelModel. A null value means no channel is chosen yet, so
	 * onProceedClicked opens the channel list.
	 */
	public static final String MP_SR_CHANNEL = "mp_sr_channel";
}
