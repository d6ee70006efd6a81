package com.welrenex.molpaysdk.model;

import java.io.Serializable;

/**
 * A country as the card form offers it: display name and ISO code.
 */
public class CountryModel implements Serializable {

	private final String countryName;
	private final String countryCode;

	public CountryModel(String countryName, String countryCode) {
		this.countryName = countryName;
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getCountryCode() {
		return countryCode;
	}
}
