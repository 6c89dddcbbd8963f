/*
 * A small stand-in replacement for the Generex library's regex enumeration. It was
 * written because the served Generex artifact lacks getMatchedIndex(char[]) and
 * getMatchedCharArray(long); it has only the four members HvRegex uses.
 */
package com.mifmif.common.regex;

import java.util.IdentityHashMap;
import java.util.Map;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;
import dk.brics.automaton.State;
import dk.brics.automaton.Transition;

/**
 * Enumerates the strings a regular expression (dk.brics.automaton syntax) accepts.
 * The strings are ordered by a walk of the minimal automaton: at each state, ending
 * there comes first, then the transitions in ascending char order, each char of a
 * transition range counted as its own choice. For a fixed length this is plain
 * lexicographic order, and a string comes before its extensions. Ranks are 1-based.
 * Only finite languages are supported.
 */
public class Generex {

	private final Automaton automaton;
	/** Number of accepted strings that start at each state. */
	private final Map<State, Long> counts = new IdentityHashMap<State, Long>();

	/**
	 * Builds the minimal automaton of the expression.
	 *
	 * @throws IllegalArgumentException when the expression is invalid or matches
	 *             infinitely many strings
	 */
	public Generex(String regex) {
		automaton = new RegExp(regex).toAutomaton();
		automaton.determinize();
		automaton.minimize();
		if (!automaton.isFinite()) {
			throw new IllegalArgumentException("Regular expression matches infinitely many strings: " + regex);
		}
	}

	/**
	 * Returns the number of strings the expression matches.
	 */
	public long matchedStringsSize() {
		return count(automaton.getInitialState());
	}

	/**
	 * Returns the 1-based rank of the string among the matched strings, or -1 when
	 * it does not match.
	 */
	public long getMatchedIndex(char[] s) {
		State state = automaton.getInitialState();
		long rank = 0L;
		for (char c : s) {
			if (state.isAccept()) {
				rank++;
			}
			State next = null;
			for (Transition t : state.getSortedTransitions(false)) {
				long n = count(t.getDest());
				if (c > t.getMax()) {
					rank += n * (t.getMax() - t.getMin() + 1L);
				} else {
					if (c >= t.getMin()) {
						rank += n * (c - t.getMin());
						next = t.getDest();
					}
					break;
				}
			}
			if (next == null) {
				return -1L;
			}
			state = next;
		}
		return state.isAccept() ? rank + 1L : -1L;
	}

	/**
	 * Returns the matched string of the given 1-based rank, which must be in 1..matchedStringsSize().
	 */
	public char[] getMatchedCharArray(long index) {
		StringBuilder sb = new StringBuilder();
		State state = automaton.getInitialState();
		long k = index - 1L;
		while (true) {
			if (state.isAccept()) {
				if (k == 0L) {
					break;
				}
				k--;
			}
			for (Transition t : state.getSortedTransitions(false)) {
				long n = count(t.getDest());
				long block = n * (t.getMax() - t.getMin() + 1L);
				if (k < block) {
					sb.append((char) (t.getMin() + k / n));
					k %= n;
					state = t.getDest();
					break;
				}
				k -= block;
			}
		}
		char[] ret = new char[sb.length()];
		sb.getChars(0, ret.length, ret, 0);
		return ret;
	}

	/*
	 * Number of accepted strings from the state on, memoised. The automaton is
	 * acyclic on its live states, so the recursion ends.
	 */
	private long count(State state) {
		Long known = counts.get(state);
		if (known != null) {
			return known;
		}
		long n = state.isAccept() ? 1L : 0L;
		for (Transition t : state.getTransitions()) {
			n += count(t.getDest()) * (t.getMax() - t.getMin() + 1L);
		}
		counts.put(state, n);
		return n;
	}
}
