/*
 * Code and label pair whose toString returns the label for display.
 */
package com.evtavio.elmedor.services;

public class Country
{
	public String code;
	public String label;
	
	@Override
	public String toString()
	{
		return this.label;
	}
}
