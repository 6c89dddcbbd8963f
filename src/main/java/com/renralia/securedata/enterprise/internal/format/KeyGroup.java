/*
 * Groups key numbers under a name, keeping a current number and a maximum expected number
 * alongside them; groups sort by name and print as multi-line text.
 */
package com.renralia.securedata.enterprise.internal.format;

import java.util.ArrayList;

public class KeyGroup implements Comparable<KeyGroup> {
	String name = null;
	int currentNumber = 0;
	int maxExpectedNumber = 0;
	/**
	 * Starts as an empty list so that toString can iterate without a setter call; getKeyNumbers
	 * returns this same list, not a copy.
	 */
	ArrayList<KeyNumber> keyNumbers = new ArrayList<>();

	public KeyGroup() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCurrentNumber() {
		return currentNumber;
	}

	public void setCurrentNumber(int currentNumber) {
		this.currentNumber = currentNumber;
	}

	public ArrayList<KeyNumber> getKeyNumbers() {
		return keyNumbers;
	}

	public void setKeyNumbers(ArrayList<KeyNumber> keyNumbers) {
		this.keyNumbers = keyNumbers;
	}

	public int getMaxExpectedNumber() {
		return maxExpectedNumber;
	}

	public void setMaxExpectedNumber(int maxExpectedNumber) {
		this.maxExpectedNumber = maxExpectedNumber;
	}

	/**
	 * Orders groups alphabetically by name, with case counted; both names must be non-null.
	 */
	@Override
	public int compareTo(KeyGroup o) {
		return name.compareTo(o.name);
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append(String.format("name: %s\n", name));
		buf.append(String.format("currentNumber: %d\n", currentNumber));
		buf.append(String.format("maxExpectedNumber: %d\n", maxExpectedNumber));
		for(KeyNumber keyNumber: keyNumbers) {
			// Each line repeats the number before the key number's own text, which itself begins
			// with the number.
			buf.append(String.format("keyNumber %d: %s", keyNumber.number, keyNumber.toString()));
			buf.append("\n");
		}
		
		return buf.toString();
	}
}
