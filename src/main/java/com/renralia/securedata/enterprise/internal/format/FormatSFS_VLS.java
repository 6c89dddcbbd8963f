/*
 * Describes the format FormatFactory returns for the names SFS, String and VLS, holding a value
 * string and two FormatBoolean flags that start null. validateFormat accepts any state, and
 * toString prints only the base fields.
 */
package com.renralia.securedata.enterprise.internal.format;

public class FormatSFS_VLS extends Format {
	String value;
	FormatBoolean unicode;
	FormatBoolean ignoreOutOfRange;
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		if (!isBuilt()) {
			this.value = value;
		}
	}
	
	public FormatBoolean getUnicode() {
		return unicode;
	}
	
	public void setUnicode(FormatBoolean unicode) {
		if (!isBuilt()) {
			this.unicode = unicode;
		}
	}
	
	public FormatBoolean getIgnoreOutOfRange() {
		return ignoreOutOfRange;
	}
	
	public void setIgnoreOutOfRange(FormatBoolean ignoreOutOfRange) {
		if (!isBuilt()) {
			this.ignoreOutOfRange = ignoreOutOfRange;
		}
	}
	
	@Override
	public
	boolean validateFormat() {
		return true;
	}

}
