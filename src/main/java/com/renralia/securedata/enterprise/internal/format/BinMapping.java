package com.renralia.securedata.enterprise.internal.format;

/**
 * An entry of the bin mapping set of a Format, which keeps its entries in a TreeSet with natural
 * ordering. Nothing fills that set, so a mapping carries no data and all mappings compare equal.
 */
public class BinMapping implements Comparable<BinMapping> {

	@Override
	public int compareTo(BinMapping o) {
		return 0;
	}

	@Override
	public String toString() {
		return "BinMapping";
	}
}
