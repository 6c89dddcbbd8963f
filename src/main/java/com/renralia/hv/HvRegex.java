package com.renralia.hv;

import com.renralia.hv.fpdata.NumberData;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.mifmif.common.regex.Generex;

/**
 * Format whose values are the strings matched by a regular expression. Each
 * value is protected through its index among the matched strings.
 */
public class HvRegex extends HV {

	private static final Logger log = LoggerFactory.getLogger(HvRegex.class.getName());

	private Generex m_gen;
	private BigInteger m_domain;

	/**
	 * The domain size is fixed at construction from the count of strings the expression matches.
	 */
	public HvRegex(String regex) {
		m_gen = new Generex(regex);
		m_domain = BigInteger.valueOf(m_gen.matchedStringsSize());
	}

	public static HvRegex create(String regex) throws HvException {
		return new HvRegex(regex);
	}

	/*
	 * Maps the input to its zero-based index among the strings matched by the
	 * regular expression.
	 */
	private NumberData extract(char[] in) throws HvException {
		long index = m_gen.getMatchedIndex(in);
		if (index < 0L) {
			log.error("extract(): Input does not match regular expression.");
			throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT, "Input does not match regular expression.");
		}
		// The matched index is taken as one-based; subtracting 1 puts values in 0 to m_domain - 1.
		// reconstitute adds the 1 back, so both offsets must change together.
		return new NumberData(m_domain, BigInteger.valueOf(index - 1L));
	}

	/*
	 * Maps a zero-based index back to the matching string.
	 */
	private char[] reconstitute(int flags, char[] in, NumberData data) throws HvException {
		// Any value below m_domain fits in a long, as the domain was built from one.
		long index = data.getValue().longValue();
		return m_gen.getMatchedCharArray(index + 1L);
	}

	@Override
	protected boolean[] buildMask(char[] plain) {
		boolean[] ret = new boolean[plain.length];

		// All characters on input are active
		for (int i = 0; i < plain.length; i++) {
			// Every character, punctuation included, is part of the protected value.
			ret[i] = true;
		}
		return ret;
	}

	@Override
	protected char[] protectInternal(int flags, byte[] tweak, char[] plain) throws HvException {
		NumberData data = extract(plain);
		data = (NumberData) concealer.conceal(null, tweak, data);
		return reconstitute(flags, plain, data);
	}

	@Override
	protected char[] accessInternal(int flags, byte[] tweak, char[] cipher) throws HvException {
		NumberData data = extract(cipher);
		data = (NumberData) concealer.reveal(null, tweak, data);
		return reconstitute(flags, cipher, data);
	}
}
