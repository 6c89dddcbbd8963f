/*
 * Holds one custom masking entry as a plain mutable bean whose toString prints each field on its
 * own line.
 */
package com.renralia.securedata.enterprise.internal.format;

/**
 * Unlike Format and its subclasses, nothing here locks the fields after a build step, and the
 * package-private fields can also be written directly by classes in this package.
 */
public class CustomMaskInfo {
	int showLeading;
	int showTrailing;
	String maskPattern;
	char maskCharacter;
	String authRuleId;
	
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
	
	public String getAuthRuleId() {
		return authRuleId;
	}
	
	public void setAuthRuleId(String authRuleId) {
		this.authRuleId = authRuleId;
	}
	
	@Override
	public 
	String toString() {
		// An unset maskCharacter is the char zero and an unset maskPattern or authRuleId prints as
		// null; only the last line has no trailing newline.
		StringBuffer buf = new StringBuffer();
		
		buf.append(String.format("showLeading: %d\n", showLeading));
		buf.append(String.format("showTrailing: %d\n", showTrailing));
		buf.append(String.format("maskPattern: %s\n", maskPattern));
		buf.append(String.format("maskCharacter: %c\n", maskCharacter));
		buf.append(String.format("authRuleId: %s", authRuleId));
		
		return buf.toString();
	}
}
