/*
 * Holds text lines plus a label, and toString joins the first two lines with a newline and leaves
 * out the label.
 */
package com.evtavio.elmedor.widget;

public class MultiLineText
{
	public String[] lines;
	public String label;

	public MultiLineText(String line1, String label, String line2)
	{
		// A null or empty second line gives a one-element array.
		boolean hasLine2 = line2 != null && line2.length() > 0;
		lines = new String[hasLine2 ? 2 : 1];
		lines[0] = line1;
		this.label = label;
		if (hasLine2)
		{
			lines[1] = line2;
		}
	}

	public MultiLineText(String[] lines, String label)
	{
		this.lines = lines;
		this.label = label;
	}

	@Override
	public String toString()
	{
		return lines[0] + (lines.length > 1 ? "\n" + lines[1] : "");
	}
}
