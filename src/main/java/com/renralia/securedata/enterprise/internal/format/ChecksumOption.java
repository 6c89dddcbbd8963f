/*
 * Enumerates the checksum settings and maps text to a constant through a static resolver keyed on
 * each constant's strValue.
 */
package com.renralia.securedata.enterprise.internal.format;

import com.renralia.securedata.enterprise.internal.util.ReverseEnumResolver;

public enum ChecksumOption {
	unknown("Unknown"),
	NONE("NONE"),
	VALID("VALID"),
	INVALID("INVALID");
	
	private final String strValue;
	
	public final static ReverseEnumResolver<ChecksumOption, String> strResolver =
			new ReverseEnumResolver<>(ChecksumOption.class, ChecksumOption::getStrValue);
	
	ChecksumOption(String strValue) {
		this.strValue = strValue;
	}
	
	String getStrValue() {
		return strValue;
	}

	/**
	 * Text the resolver rejects with IllegalArgumentException yields unknown instead of an error;
	 * other exceptions from the resolver still propagate.
	 */
	public static ChecksumOption fromStrValue(final String value) {
		ChecksumOption option = null;
		try {
			option = strResolver.get(value);
		} catch (IllegalArgumentException e) {
			option = unknown;
		}
		return option;	
	}
}
