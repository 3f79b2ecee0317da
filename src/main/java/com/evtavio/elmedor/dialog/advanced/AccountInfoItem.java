/*
 * Holds one section of account info: a header, a footer, and parallel label, value and flag
 * arrays.
 */
package com.evtavio.elmedor.dialog.advanced;

public class AccountInfoItem {

	public String header;
	public String footer;
	public String[] labels;
	public String[] values;
	public String[] flags;

	/**
	 * All three arrays are created with length count and filled with nulls, to be set by index;
	 * count 0 gives a section with no rows.
	 */
	public AccountInfoItem(String header, String footer, int count) {
		this.header = header;
		this.footer = footer;
		labels = new String[count];
		values = new String[count];
		flags = new String[count];
	}
}
