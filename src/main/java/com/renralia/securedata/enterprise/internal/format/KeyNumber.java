/*
 * Pairs a numeric key number and its string form with an application identity builder that is
 * marked as a template; instances sort by number.
 */
package com.renralia.securedata.enterprise.internal.format;

import com.renralia.securedata.enterprise.internal.identity.ApplicationIdentity;
import com.renralia.securedata.enterprise.internal.identity.InvalidIdentityException;

public class KeyNumber implements Comparable<KeyNumber> {
	int number;
	String s_number;
	private ApplicationIdentity.Builder identityTemplate;
	
	public KeyNumber() {

	}

	/**
	 * The builder is stored before setTemplate runs, so if setTemplate throws, the field already
	 * holds it.
	 */
	public void setIdentityTemplate(ApplicationIdentity.Builder identityTemplate) throws InvalidIdentityException {
		this.identityTemplate = identityTemplate;
		this.identityTemplate.setTemplate();
	}

	public ApplicationIdentity.Builder getIdentityTemplate() {
		return identityTemplate;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getS_number() {
		return s_number;
	}

	public void setS_number(String s_number) {
		this.s_number = s_number;
	}
			
	/**
	 * Sorts in ascending order by number: comparing 2 with 5 returns -3.
	 */
	@Override
	public int compareTo(KeyNumber o) {
		return this.number - o.number;
	}
	
	/**
	 * Ends with the identity template's text, so a template must be set before printing.
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append(String.format("number: %d\n", number));
		buf.append(String.format("s_number: %s\n", s_number));
		buf.append(identityTemplate.toString());

		return buf.toString();
	}
}
