/*
 * Describes the EmbeddedVLS format with plaintext and ciphertext alphabets and two FormatBoolean
 * flags, locked by formatBuild like the other formats. It extends toString to print its own fields
 * after the base output.
 */
package com.renralia.securedata.enterprise.internal.format;

public class FormatEmbeddedVLS extends Format {
	String plaintextAlphabet;
	String ciphertextAlphabet;
	/**
	 * These flags start as null, not unknown, until set.
	 */
	FormatBoolean unicode;
	FormatBoolean ignoreOutOfRange;
	
	public String getPlaintextAlphabet() {
		return plaintextAlphabet;
	}
	
	public void setPlaintextAlphabet(String plaintextAlphabet) {
		if (!isBuilt()) {
			this.plaintextAlphabet = plaintextAlphabet;
		}
	}
	
	public String getCiphertextAlphabet() {
		return ciphertextAlphabet;
	}
	
	public void setCiphertextAlphabet(String ciphertextAlphabet) {
		if (!isBuilt()) {
			this.ciphertextAlphabet = ciphertextAlphabet;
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

	/**
	 * An unset unicode or ignoreOutOfRange prints as null.
	 */
	@Override
	public
	String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append(super.toString());
		// Every line of Format.toString already ends with a newline, so this extra one leaves a
		// blank line between the base fields and these.
		buf.append('\n');
		// Unset alphabets print as null as well.
		buf.append(String.format("plaintextAlphabet: %s\n", plaintextAlphabet));
		buf.append(String.format("ciphertextAlphabet: %s\n", ciphertextAlphabet));
		buf.append(String.format("unicode: %s\n", unicode));
		buf.append(String.format("ignoreOutOfRange: %s", ignoreOutOfRange));

		return buf.toString();
	}

	@Override
	public boolean validateFormat() {
		return true;
	}
	
}
