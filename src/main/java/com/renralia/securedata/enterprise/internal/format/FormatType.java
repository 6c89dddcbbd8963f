/*
 * Lists the format kinds, mapping text to a constant through a resolver keyed on strValue;
 * toString prints each constant as that text. Every strValue except Unknown is a name that
 * FormatFactory.getFormat accepts.
 */
package com.renralia.securedata.enterprise.internal.format;

import com.renralia.securedata.enterprise.internal.util.ReverseEnumResolver;

public enum FormatType {
	unknown("Unknown"),
	String("String"),
	SFS("SFS"),
	VLS("VLS"),
	EmbeddedVLS("EmbeddedVLS"),
	Date("Date"),
	CC("CC"),
	SSN("SSN"),
	Number("Number");
	
	private final String strValue;
	
	public final static ReverseEnumResolver<FormatType, String> strResolver =
			new ReverseEnumResolver<>(FormatType.class, FormatType::getStrValue);
	
	FormatType(String strValue) {
		this.strValue = strValue;
	}
	
	String getStrValue() {
		return strValue;
	}

	/**
	 * Text the resolver rejects with IllegalArgumentException becomes unknown instead of an error.
	 */
	public static FormatType fromStrValue(final String value) {
		FormatType formatType = null;
		try {
			formatType = strResolver.get(value);
		} catch (IllegalArgumentException e) {
			formatType = unknown;
		}
		return formatType;	
	}
	
	@Override
	public
	String toString() {
		return strValue;
	}
}
