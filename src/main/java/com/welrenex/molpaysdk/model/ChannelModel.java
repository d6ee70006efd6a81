package com.welrenex.molpaysdk.model;

import java.io.Serializable;

/**
 * One payment channel from the gateway's channel list.
 */
public class ChannelModel implements Serializable {

	private final String title;
	private final String maskName;
	private final String url;
	private final float minAmount;
	private final String jscf;

	public ChannelModel(String title, String maskName, String url, float minAmount, String jscf) {
		this.title = title;
		this.maskName = maskName;
		this.url = url;
		this.minAmount = minAmount;
		this.jscf = jscf;
	}

	public String getTitle() {
		return title;
	}

	public String getMaskName() {
		return maskName;
	}

	/** the channel logo */
	public String getUrl() {
		return url;
	}

	public float getMinAmount() {
		return minAmount;
	}

	/** JSON array text of {fileName, script} entries run on matching pages, or null */
	public String getJscf() {
		return jscf;
	}
}
