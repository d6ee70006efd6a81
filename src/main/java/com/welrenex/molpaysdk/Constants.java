/*
 * Groups the string keys the SDK reads and writes. Params holds keys for bundles and intents, and
 * JSON holds keys for server JSON. Both are inner classes that hold only compile-time constants,
 * so callers use them without an instance, as in Constants.JSON.CHKSUM. The two groups often spell
 * the same idea differently: Params.TXN_ID is "TxnID" but JSON.TXN_ID is "txn_ID", and
 * Params.PAYABLE_AMOUNT is "PAYABLE_AMOUNT" but JSON.PAYABLE_AMT is "payable_amt". So a key from
 * one group cannot stand in for the other. Keys are case-sensitive.
 */
package com.welrenex.molpaysdk;

/**
 * WELRENEX KEY NAME FOR DIFFERENT PURPOSE
 * **/
public class Constants {

	/**
	 * KEY NAME FOR MERCHANT TO GET CALLBACK DATA
	 * **/
	public class Params {
		/**
		 * The first keys use mixed case, and those from DESCRIPTION onward use upper case, except
		 * the two lower-case bcard keys.
		 */
		public static final String PARAMS = "Params";
		public static final String TXN_STATUS = "TxnStatus";
		public static final String TXN_ID= "TxnID";
		public static final String TXN_TYPE= "TxnType";
		public static final String VCODE = "Vcode";
		public static final String CHECK_SUM = "Checksum";
		public static final String RETURN_URL = "ReturnURL";
		public static final String DESCRIPTION = "DESCRIPTION";
		public static final String NOTES = "NOTES";
		public static final String CC_NUMBER = "CC_NUMBER";
		public static final String CC_BANK_NAME = "CC_BANK_NAME";
		public static final String CC_TOKEN = "CC_TOKEN";
		public static final String CC_CVV = "CC_CVV";
		public static final String CC_MONTH = "CC_MONTH";
		public static final String CC_YEAR = "CC_YEAR";
		public static final String PCODE = "PCODE";
		public static final String PCODE_LBL = "PCODE_LBL";
		public static final String PAYABLE_AMOUNT = "PAYABLE_AMOUNT";
		public static final String APP_CODE = "APP_CODE";
		public static final String EXPIRED_AT = "EXPIRED_AT";
		public static final String WEB_CONTENT = "WEB_CONTENT";
		/**
		 * Params.BCARD_NO and BCARD_PIN share their values with JSON.BCARD_NO and JSON.BCARD_PIN.
		 */
		public static final String BCARD_NO = "bcard_no";
		public static final String BCARD_PIN = "bcard_pin";
		/**
		 * WelreNexActivity.onProceedClicked reads this key for card channels. A null value opens
		 * the new-card form, and any non-null string opens the saved-card list.
		 */
		public static final String CC_LIST = "CC_LIST";
	}

	/**
	 * KEY NAME FOR THE JSON KEY FROM SERVER
	 * **/
	public class JSON {
		public static final String CCLIST= "cclist";
		public static final String LOGO_URL= "logo_url";
		public static final String RESULT= "result";
		public static final String FILE_NAME = "fileName";
		public static final String MASK_NAME = "maskname";
		public static final String TOKEN = "token";
		public static final String TOKEN_STATUS = "token_status";
		public static final String ORDER_ID = "orderid";
		public static final String AMOUNT = "amount";
		public static final String JSCF = "jscf";
		/**
		 * CHKSUM, MSG_TYPE, NOTES and PAYABLE_AMT are the four keys that RequestTransaction.filter
		 * removes from a lookup reply before handing it to the caller.
		 */
		public static final String CHKSUM = "chksum";
		public static final String FILTER = "filter";
		public static final String MESSAGE = "message";
		public static final String TITLE = "title";
		public static final String SCRIPT = "script";
		public static final String ERROR_MESSAGE = "error_message";
		public static final String ERROR_CODE = "error_code";
		public static final String CARD_NUMBER = "cardnumber";
		public static final String EXPDATE= "expdate";
		public static final String BILL_NAME = "bill_name";
		public static final String BILL_EMAIL = "bill_email";
		public static final String BILL_MOBILE= "bill_mobile";
		public static final String BILL_DESC = "bill_desc";
		public static final String STATUS= "status";
		public static final String L_VERSION= "l_version";
		public static final String COUNTRY = "country";
		public static final String NAME= "name";
		/**
		 * This value is "txn_ID", which differs in case from Params.TXN_ID ("TxnID").
		 */
		public static final String TXN_ID= "txn_ID";
		public static final String ISSUER_BANK= "issuer_bank";
		public static final String ERROR_DESC = "err_desc";
		public static final String STATUS_CODE = "status_code";
		public static final String MSG_TYPE = "msgType";
		public static final String APP_CODE = "app_code";
		public static final String APP_NAME= "app_name";
		public static final String PAY_DATE= "paydate";
		public static final String MIN_AMOUNT = "minAmt";
		public static final String BANK_NAME = "bank_name";
		public static final String BANK_COUNTRY= "bank_country";
		public static final String CURRENCY= "cur";
		public static final String BCARD_NO = "bcard_no";
		public static final String BCARD_PIN = "bcard_pin";
		public static final String EXPIRED_AT = "expired_at";
		public static final String PAYABLE_AMT= "payable_amt";
		public static final String NOTES = "notes";
		public static final String IS_ESCROW= "is_escrow";


		public static final String CODE = "code";
		public static final String PCODE = "pcode";
		public static final String PCODE_LBL = "pcode_lbl";
		public static final String VCODE = "vcode";

		public static final String MONTH = "month";
		public static final String YEAR = "year";
		public static final String CHANNEL= "channel";

		public static final String CVV = "cvv";
		/**
		 * This is camel case "merchantID", unlike the intent key PConstants.MP_MERCHANT_ID
		 * ("mp_merchant_ID").
		 */
		public static final String MERCHANT_ID = "merchantID";
		public static final String POSITION = "position";
	}
}
