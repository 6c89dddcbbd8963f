/*
 * Represents a three-state flag (true, false, unknown) for format fields. It maps text to a
 * constant through a resolver keyed on strValue, and toString prints each constant as that same
 * text.
 */
package com.renralia.securedata.enterprise.internal.format;

import com.renralia.securedata.enterprise.internal.util.ReverseEnumResolver;

public enum FormatBoolean {
	unknown("Unknown"),
	FormatTrue("true"),
	FormatFalse("false");
	
	private final String strValue;
	
	public final static ReverseEnumResolver<FormatBoolean, String> strResolver =
			new ReverseEnumResolver<>(FormatBoolean.class, FormatBoolean::getStrValue);
	
	FormatBoolean(String strValue) {
		this.strValue = strValue;
	}
	
	String getStrValue() {
		return strValue;
	}

	/**
	 * Text the resolver rejects with IllegalArgumentException becomes unknown, so callers see no
	 * error for unrecognised input.
	 */
	public static FormatBoolean fromStrValue(final String value) {
		FormatBoolean formatBoolean = null;
		try {
			formatBoolean = strResolver.get(value);
		} catch (IllegalArgumentException e) {
			formatBoolean = unknown;
		}
		return formatBoolean;	
	}
	
	@Override
	public 
	String toString() {
		return getStrValue();
	}
}
