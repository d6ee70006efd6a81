package com.welrenex.molpaysdk.component;

/**
 * One entry of a ClickToSelectEditText list; its label is what the field shows.
 */
public class Item {

	private final String label;

	public Item(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
