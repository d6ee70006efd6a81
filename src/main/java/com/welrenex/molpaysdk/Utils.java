package com.welrenex.molpaysdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hashing, JSON, alert and image helpers shared by the SDK.
 */
public class Utils {

	private static Utils instance;

	public static Utils getInstance() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public String stringToMD5(String value) {
		return hash("MD5", value);
	}

	public String stringToSha1Hash(String value) {
		return hash("SHA-1", value);
	}

	// lower-case hex of the digest of the UTF-8 bytes; null hashes as "null", like string concatenation
	private String hash(String algorithm, String value) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] bytes = digest.digest(String.valueOf(value).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Joins the values of a JSON object in key order, nested objects and arrays depth first; this
	 * is the text the checksums are taken over.
	 */
	public String jsonValuesToString(JSONObject jsonObject) {
		StringBuilder sb = new StringBuilder();
		appendValues(jsonObject, sb);
		return sb.toString();
	}

	private void appendValues(Object value, StringBuilder sb) {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				appendValues(object.opt(keys.next()), sb);
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				appendValues(array.opt(i), sb);
			}
		} else if (value != null && value != JSONObject.NULL) {
			sb.append(value);
		}
	}

	public static JSONObject getDeviceInfoAsJson() {
		JSONObject deviceInfo = new JSONObject();
		try {
			deviceInfo.put("manufacturer", Build.MANUFACTURER);
			deviceInfo.put("model", Build.MODEL);
			deviceInfo.put("os_version", Build.VERSION.RELEASE);
			deviceInfo.put("sdk_int", Build.VERSION.SDK_INT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}

	/**
	 * Shows a simple alert; with a listener the OK button runs it and a Cancel button just closes
	 * the alert.
	 */
	public void showAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", listener);
		if (listener != null) {
			builder.setNegativeButton("Cancel", null);
		}
		builder.show();
	}

	/**
	 * Decodes a Base64 PNG drawn for xxhdpi and scales it to the given screen density.
	 */
	public Bitmap base64ToBitmap(String base64, Context context, int densityDpi) {
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = true;
		options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
		options.inTargetDensity = densityDpi;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}
}
