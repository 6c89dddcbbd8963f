/*
 * Mutable holder for a string format's settings: value, input and output character sets, four
 * FormatBoolean flags, algorithm name, server version text and a parsed software version. Setters
 * store values without checks, and every field starts out null.
 */
package com.renralia.securedata.enterprise.internal.format;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

public class StringFormat {
	private String value;
	private String inputCharSet;
	private String outputCharSet;
	/**
	 * The flags use FormatBoolean rather than boolean, so null stays distinct from true and false
	 * until a flag is set.
	 */
	private FormatBoolean versioned;
	private FormatBoolean rangeFormat;
	private FormatBoolean unicode;
	private FormatBoolean ignoreOutOfRange;
	private String algorithm;
	/**
	 * The server version string and this SoftwareVersion are set separately, and changing one does
	 * not update the other.
	 */
	private String serverVersion;
	private SoftwareVersion sv;

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setInputCharSet(String inputCharSet) {
		this.inputCharSet = inputCharSet;
	}

	public String getInputCharSet() {
		return inputCharSet;
	}

	public void setOutputCharSet(String outputCharSet) {
		this.outputCharSet = outputCharSet;
	}

	public String getOutputCharSet() {
		return outputCharSet;
	}

	public void setVersioned(FormatBoolean versioned) {
		this.versioned = versioned;
	}

	public FormatBoolean getVersioned() {
		return versioned;
	}

	public void setRangeFormat(FormatBoolean rangeFormat) {
		this.rangeFormat = rangeFormat;
	}

	public FormatBoolean getRangeFormat() {
		return rangeFormat;
	}

	public void setUnicode(FormatBoolean unicode) {
		this.unicode = unicode;
	}

	public FormatBoolean getUnicode() {
		return unicode;
	}

	public void setIgnoreOutOfRange(FormatBoolean ignoreOutOfRange) {
		this.ignoreOutOfRange = ignoreOutOfRange;
	}

	public FormatBoolean getIgnoreOutOfRange() {
		return ignoreOutOfRange;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public void setSoftwareVersion(SoftwareVersion sv) {
		this.sv = sv;
	}
	
	public SoftwareVersion getSoftwareVersion() {
		return sv;
	}
	
	/**
	 * Prints only the value, both character sets, the algorithm and the server version; the flags
	 * and the SoftwareVersion are left out, and null fields print as "null".
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append(String.format("value: %s\n", value));
		buf.append(String.format("inputCharSet: %s\n", inputCharSet));
		buf.append(String.format("outputCharSet: %s\n", outputCharSet));
		buf.append(String.format("algorithm: %s\n", algorithm));
		buf.append(String.format("serverVersion: %s", serverVersion));
		
		return buf.toString();
	}
}
