/*
 * Describes the CC format. On top of the base fields it holds checksum, tweak, retain-count, bin
 * map, identity and multiplexing settings, plus a list of CustomRule entries. All are written
 * through setters guarded by the build lock. Its validateFormat accepts every state, so
 * formatBuild always locks an instance of this class.
 */
package com.renralia.securedata.enterprise.internal.format;

import java.util.ArrayList;

/**
 * Format.toString is not overridden, so none of these CC-specific fields appear in the printed
 * output.
 */
public class FormatCC extends Format {
	/**
	 * Unlike the base class's FormatBoolean fields, checksumOption, applyTweak and multiplexing
	 * start as null rather than unknown until a setter runs.
	 */
	ChecksumOption checksumOption;
	FormatBoolean applyTweak;
	int retainLeading;
	int retainTrailing;
	int shortLengthMinDigits;
	String binMapName;
	String authIdentity;
	String tokenizeIdentity;
	String encryptionIdentity;
	FormatBoolean multiplexing;
	/**
	 * addCustomRule appends here only while unbuilt; getCustomRules returns this same list, so its
	 * contents can still change after the build.
	 */
	ArrayList<CustomRule> customRules = new ArrayList<>();
	
	public ChecksumOption getChecksumOption() {
		return checksumOption;
	}
	
	public void setChecksumOption(ChecksumOption checksumOption) {
		if (!isBuilt()) {
			this.checksumOption = checksumOption;
		}
	}
	
	public FormatBoolean isApplyTweak() {
		return applyTweak;
	}
	
	public void setApplyTweak(FormatBoolean applyTweak) {
		if (!isBuilt()) {
			this.applyTweak = applyTweak;
		}
	}
	
	public int getRetainLeading() {
		return retainLeading;
	}
	
	public void setRetainLeading(int retainLeading) {
		if (!isBuilt()) {
			this.retainLeading = retainLeading;
		}
	}
	
	public int getRetainTrailing() {
		return retainTrailing;
	}
	
	public void setRetainTrailing(int retainTrailing) {
		if (!isBuilt()) {
			this.retainTrailing = retainTrailing;
		}
	}
	
	public int getShortLengthMinDigits() {
		return shortLengthMinDigits;
	}
	
	public void setShortLengthMinDigits(int shortLengthMinDigits) {
		if (!isBuilt()) {
			this.shortLengthMinDigits = shortLengthMinDigits;
		}
	}
	
	public String getBinMapName() {
		return binMapName;
	}
	
	public void setBinMapName(String binMapName) {
		if (!isBuilt()) {
			this.binMapName = binMapName;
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
	
	public String getTokenizeIdentity() {
		return tokenizeIdentity;
	}
	
	public void setTokenizeIdentity(String tokenizeIdentity) {
		if (!isBuilt()) {
			this.tokenizeIdentity = tokenizeIdentity;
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
	
	public ArrayList<CustomRule> getCustomRules() {
		return customRules;
	}
	
	/**
	 * The new list becomes the target of later addCustomRule calls, so it must not be null if
	 * rules are to be added afterward.
	 */
	public void setCustomRules(ArrayList<CustomRule> customRules) {
		if (!isBuilt()) {
			this.customRules = customRules;
		}
	}
	
	public
	void addCustomRule(CustomRule rule) {
		if (!isBuilt()) {
			customRules.add(rule);
		}
	}

	/**
	 * No field is checked, so any combination of values, including unset ones, passes and lets
	 * formatBuild lock the object.
	 */
	@Override
	public boolean validateFormat() {
		return true;
	}
	
	/**
	 * Same field as isApplyTweak; getMultiplexing below likewise returns the same field as
	 * isMultiplexing.
	 */
	public
	FormatBoolean getApplyTweak() {
		return applyTweak;
	}
	
	public
	FormatBoolean getMultiplexing() {
		return multiplexing;
	}
}
