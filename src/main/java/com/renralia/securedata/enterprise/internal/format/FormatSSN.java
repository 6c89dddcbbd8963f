/*
 * Describes the SSN format with a firstFiveOnly flag, three identity strings and a multiplexing
 * flag, all set through build-locked setters. These fields repeat same-named ones in FormatCC but
 * are separate declarations, since the two classes share only Format. The FormatBoolean fields
 * start null. validateFormat accepts any state, so formatBuild always locks, and the inherited
 * toString prints none of these fields.
 */
package com.renralia.securedata.enterprise.internal.format;

public class FormatSSN extends Format {
	FormatBoolean firstFiveOnly;
	String tokenizeIdentity;
	String authIdentity;
	String encryptionIdentity;
	FormatBoolean multiplexing;

	public FormatBoolean isFirstFiveOnly() {
		return firstFiveOnly;
	}
	
	public void setFirstFiveOnly(FormatBoolean firstFiveOnly) {
		if (!isBuilt()) {
			this.firstFiveOnly = firstFiveOnly;
		}
	}
	
	public String getTokenizeIdentity() {
		return tokenizeIdentity;
	}
	
	public void setTokenizeIdentity(String tokenizeIdentity) {
		if (!isBuilt()) {
			this.tokenizeIdentity = tokenizeIdentity;
		}
	}
	
	public String getAuthIdentity() {
		return authIdentity;
	}
	
	public void setAuthIdentity(String authIdentity) {
		if (!isBuilt()) {
			this.authIdentity = authIdentity;
		}
	}
	
	public String getEncryptionIdentity() {
		return encryptionIdentity;
	}
	
	public void setEncryptionIdentity(String encryptionIdentity) {
		if (!isBuilt()) {
			this.encryptionIdentity = encryptionIdentity;
		}
	}
	
	public FormatBoolean isMultiplexing() {
		return multiplexing;
	}
	
	public void setMultiplexing(FormatBoolean multiplexing) {
		if (!isBuilt()) {
			this.multiplexing = multiplexing;
		}
	}

	@Override
	public
	boolean validateFormat() {
		return true;
	}
}
