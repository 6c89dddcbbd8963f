/*
 * Holds masking settings: the number of leading and trailing characters left visible, a mask
 * character, a mask pattern and an access-level flag. HvFormatCreator reads the character and both
 * counts to mask the middle of each value.
 */
package com.renralia.securedata.enterprise.internal.format;

public class MaskInfo {
	int showLeading = 0;
	int showTrailing = 0;
	String maskPattern = null;
	/**
	 * Stays char zero until it is set, and formatCreator passes it on as is.
	 */
	char maskCharacter = 0;
	FormatBoolean highestAccessLevel = null;

	public MaskInfo() {

	}

	public int getShowLeading() {
		return showLeading;
	}

	public void setShowLeading(int showLeading) {
		this.showLeading = showLeading;
	}

	public int getShowTrailing() {
		return showTrailing;
	}

	public void setShowTrailing(int showTrailing) {
		this.showTrailing = showTrailing;
	}

	public String getMaskPattern() {
		return maskPattern;
	}

	public void setMaskPattern(String maskPattern) {
		this.maskPattern = maskPattern;
	}

	public char getMaskCharacter() {
		return maskCharacter;
	}

	public void setMaskCharacter(char maskCharacter) {
		this.maskCharacter = maskCharacter;
	}

	public FormatBoolean getHighestAccessLevel() {
		return highestAccessLevel;
	}

	public void setHighestAccessLevel(FormatBoolean highestAccessLevel) {
		this.highestAccessLevel = highestAccessLevel;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append(String.format("showLeading: %d\n", showLeading));
		buf.append(String.format("showTrailing: %d\n", showTrailing));
		// The pattern and the access level are printed only when set, while the counts and the
		// character always appear.
		if (maskPattern != null)
			buf.append(String.format("maskPattern: %s\n", maskPattern));
		buf.append(String.format("maskCharacter: %c\n", maskCharacter));
		if (highestAccessLevel != null)
			buf.append(String.format("highestAccessLevel: %s", highestAccessLevel.toString()));

		return buf.toString();
	}
}
