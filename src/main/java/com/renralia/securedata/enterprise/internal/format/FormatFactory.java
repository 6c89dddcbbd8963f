/*
 * Maps a format name to a new, empty Format subclass, using one factory instance created on first
 * use.
 */
package com.renralia.securedata.enterprise.internal.format;

public class FormatFactory {
	private static FormatFactory instance;
	
	public static FormatFactory getInstance() {
		if (instance == null) {
			instance = new FormatFactory();
		}
		
		return instance;
	}
	
	/**
	 * Matching is exact and case-sensitive: "SFS", "String" and "VLS" all give FormatSFS_VLS,
	 * while "cc" or a null name fails. formatType on the result is left as unknown.
	 */
	public Format getFormat(String name) {
		if (name.equals("CC")) {
			return new FormatCC();
		}
		if (name.equals("Date")) {
			return new FormatDate();
		}
		if (name.equals("Number")) {
			return new FormatNumber();
		}		
		if (name.equals("SFS") ||
				name.equals("String") ||
				name.equals("VLS")) {
			return new FormatSFS_VLS();
		}		
		if (name.equals("SSN")) {
			return new FormatSSN();
		}		
		if (name.equals("EmbeddedVLS")) {
			return new FormatEmbeddedVLS();
		}
		
		// Any other name throws.
		throw new RuntimeException("formatFactory: unknown format type");
	}
}
