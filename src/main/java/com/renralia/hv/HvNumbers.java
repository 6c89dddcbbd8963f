/*
 * Maps decimal numbers between a lower and an upper bound onto integers and back, so a number can
 * be concealed and printed in the same layout. The constructor parses both bounds with
 * ParsedNumber, fixing the decimal scale, the widest printed length and the domain size upper -
 * lower + 1. Each protect or access call makes a fresh NumbersExtractor that distills the input to
 * a scaled integer, checks the bounds and shifts it into 0 to domain - 1 as NumberData. After the
 * concealer transforms it, reconstitute adds the lower bound back and prints it with the decimal
 * point and separator found in the input, so extract must run before reconstitute on the same
 * extractor.
 */
package com.renralia.hv;

import com.renralia.hv.fpdata.NumberData;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HvNumbers extends HV {

	private static final Logger log = LoggerFactory.getLogger(HvNumbers.class.getName());
	// High and low end of the domain.
	BigInteger mpUpper, mpLower;
	// Total number of decimals after the decimal point.
	int decimalCount;
	// At most maxOutputLen digits allowed in string representation of integer.
	int maxOutputLen;

	// The cardinality of the domain is upper - lower + 1 = mpDomain
	BigInteger mpDomain;

	/**
	 * Parses a bound string into a scaled integer and an estimate of its printed width, in
	 * characters, including separators, point and sign.
	 */
	class ParsedNumber {
		private final Logger log = LoggerFactory.getLogger(ParsedNumber.class.getName());
		int charCount;
		int decimalCount;
		BigInteger value;

		ParsedNumber(String num) throws HvException {
			final int VOLT_DECIMAL_POINT_IN_NUMBER = 1;
			final int VOLT_NUMBER_TOKEN_SEEN = 2;
			final int VOLT_SIGNED = 4;
			final int VOLT_PAST_NUMBER = 8;

			int i = 0;
			int nEnd = num.length();
			int state = 0;

			charCount = 0;
			decimalCount = 0;
			value = BigInteger.ZERO;

			// An empty string gives value zero with both counts zero and no exception, while an
			// all-blank string reaches the "No number found" check below and throws.
			if (nEnd == 0)
				return;

			while ((i < nEnd) && (num.charAt(i) == ' '))
				i++;

			scan: for (; i < nEnd; i++) {
				char c = num.charAt(i);
				switch (c) {
				case '+': // fall-thru
				case '-':
					// Any nonzero state means a sign, digit or point was already seen, so a sign
					// is accepted only as the first non-blank character.
					if (state != 0) {
						// - and + must be at beginning of number.
						log.error("ParsedNumber(): Unexpected plus or minus sign");
						throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT, "Unexpected plus or minus sign");
					}
					// '+' yields VOLT_NUMBER_TOKEN_SEEN, '-' yields VOLT_SIGNED
					state = c & (VOLT_NUMBER_TOKEN_SEEN | VOLT_SIGNED);
					break;
				case ',':
					// Commas are skipped as group separators; they need an integer digit before
					// them and no decimal point yet.
					if (charCount == 0) {
						// If no number has struck yet.
						log.error("ParsedNumber(): Comma cannot appear at beginning of number");
						throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT, "Comma cannot appear at beginning of number");
					}
					if ((state & VOLT_DECIMAL_POINT_IN_NUMBER) != 0) {
						log.error("ParsedNumber(): Comma cannot appear after decimal point");
						throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT, "Comma cannot appear after decimal point");
					}
					break;
				case '.':
					if ((state & VOLT_DECIMAL_POINT_IN_NUMBER) != 0) {
						log.error("ParsedNumber(): Cannot have more than one period in number");
						throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT,
								"Cannot have more than one period in number");
					}
					state |= VOLT_DECIMAL_POINT_IN_NUMBER;
					break;
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					// Mask 6 covers NUMBER_TOKEN_SEEN and SIGNED; after a '-' SIGNED stays set
					// instead, which still blocks any later sign because state is nonzero.
					if ((state & 6) == 0) { // we have a number now.
						state |= VOLT_NUMBER_TOKEN_SEEN;
					}
					if ((state & VOLT_DECIMAL_POINT_IN_NUMBER) == 0) {
						charCount++;
					} else {
						decimalCount++;
					}
					// Digits on both sides of the point go into one integer, so "12.34" gives 1234
					// and the scale lives in decimalCount.
					value = value.multiply(BigInteger.TEN);
					value = value.add(BigInteger.valueOf(c - '0'));
					break;
				// A space ends the number; i is advanced past it so the trailing check below
				// starts on the next character.
				case ' ':
					state |= VOLT_PAST_NUMBER;
					i++;
					// fall-thru
				default:
					// No more numbers, so we break out of the loop.
					break scan;
				}
			}

			if (i < nEnd) {
				// Scanning stopped on a character that is neither a digit, sign, comma, point nor
				// space, which is rejected outright.
				if ((state & VOLT_PAST_NUMBER) == 0) {
					log.error("ParsedNumber(): Invalid character encountered");
					throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT, "Invalid character encountered");
				}
				for (; i < nEnd; i++) {
					char c = num.charAt(i);
					if (c != ' ')
						break;
				}
				if (i < nEnd) // if input is non-blank
				{
					log.error("ParsedNumber(): Invalid character encountered");
					throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT, "Invalid character encountered");
				}
			}

			if ((charCount == 0) && (decimalCount == 0)) {
				log.error("ParsedNumber(): No number found in string");
				throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT, "No number found in string");
			}

			if ((state & VOLT_SIGNED) != 0) {
				value = value.negate();
			}

			// Width estimate: for "-1234.56", 4 integer digits give one separator (5), the
			// decimals add 3 (8) and the sign adds 1 (9); 6 integer digits give 6/3 = 2 minus 1 =
			// one separator.
			i = charCount / 3;
			nEnd = charCount % 3;
			if ((nEnd == 0) & (i != 0))
				i--;
			charCount += i;
			if (decimalCount != 0)
				charCount += decimalCount + 1;
			charCount++; // Leave room for - sign
		};
	};

	/**
	 * Both bounds must carry the same number of decimals so their scaled values compare directly:
	 * "0.00" and "99.99" give 0 and 9999 with decimalCount 2.
	 */
	protected HvNumbers(String min, String max) throws HvException {
		ParsedNumber parsedMin = new ParsedNumber(min);
		ParsedNumber parsedMax = new ParsedNumber(max);
		mpUpper = parsedMax.value;
		mpLower = parsedMin.value;
		if (mpUpper.compareTo(mpLower) <= 0) {
			log.error("HvNumbers(): lower must be < upper.");
			throw new HvException(HvErrorCodes.COMMON_ERR_INVALID_ARG, "lower must be < upper.");
		}
		if (parsedMax.decimalCount != parsedMin.decimalCount) {
			log.error("HvNumbers(): Both upper and lower must have decimal point, or not.");
			throw new HvException(HvErrorCodes.COMMON_ERR_INVALID_ARG, "Both upper and lower must have decimal point, or not.");
		}
		decimalCount = parsedMin.decimalCount;
		// The wider bound sets the length limit that distill checks its count of significant
		// digits against.
		if (parsedMax.charCount > parsedMin.charCount) {
			maxOutputLen = parsedMax.charCount;
		} else {
			maxOutputLen = parsedMin.charCount;
		}
		// For bounds 0.00 and 99.99 the domain is 9999 - 0 + 1 = 10000 values.
		mpDomain = mpUpper.subtract(mpLower).add(BigInteger.ONE);
	}

	public static HvNumbers create(String min, String max) throws HvException {
		return new HvNumbers(min, max);
	}

	class NumbersExtractor { // Only for use on a single set of input data, which is
								// extract()ed, conceal()ed
								// or reveal()ed, and then reconstitute()ed.

		private final Logger log = LoggerFactory.getLogger(NumbersExtractor.class.getName());

		final int VOLT_NUMBER = 1;
		final int VOLT_COMMA = 2;
		final int VOLT_PERIOD = 4;
		final int VOLT_SPACE = 8;
		final int VOLT_COMMA_POINT = 32;
		final int VOLT_PERIOD_POINT = 64;
		final int VOLT_NON_ZERO = 128;
		/**
		 * Set by distill and read by reformat, so a result is printed with the marks of the input
		 * last distilled.
		 */
		char currentDecimalPoint;
		char currentSeparator;

		/**
		 * Reads digits into one scaled integer and works out from the pattern of commas and
		 * periods which mark is the decimal point and which the group separator; dCount counts
		 * digits since the last mark and charCount counts digits from the first nonzero one.
		 */
		BigInteger distill(char[] s) throws HvException {

			int signum = 0, dCount = 0;

			currentDecimalPoint = 0;
			currentSeparator = 0;

			int index = 0;
			final int lastIndex = s.length;

			while ((index < lastIndex) && (s[index] == ' ')) {
				index++;
			}

			if (index >= lastIndex) {
				log.error("distill(): No number found");
				throw new HvException(HvErrorCodes.COMMON_ERR_INVALID_ARG, "No number found");
			}
			char c = s[index];
			int state = 0;
			currentSeparator = 0;
			// '+' - '+' is 0 and '-' - '+' is 2, so only a minus makes signum nonzero and negates
			// the result at the end.
			if ((c == '-') || (c == '+')) {
				signum = c - '+';
				index++;
			}

			BigInteger ret = BigInteger.ZERO;
			int charCount = 0;

			for (; index < lastIndex; index++) {
				c = s[index];
				if (c == ',') {
					if (state == 0) {
						// Only a comma before any digit finds state zero; it is taken as the
						// decimal point, so a second comma then throws.
						state = VOLT_COMMA | VOLT_COMMA_POINT;
					} else {
						if ((state & VOLT_PERIOD) != 0) {
							state |= VOLT_COMMA_POINT;
							state = state & (~(VOLT_PERIOD_POINT & 0xFF));
						}
						// A repeated comma marks commas as group separators, making the period the
						// decimal point: "1,234,567" passes, and "1,234.56" ends with PERIOD_POINT
						// set and COMMA_POINT clear.
						if ((state & VOLT_COMMA) != 0) {
							if ((state & VOLT_COMMA_POINT) != 0) {
								throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT, "Extra comma detected");
							}
							state |= VOLT_PERIOD_POINT; // commas are group separators
							dCount = 0;
						}
						state |= VOLT_COMMA;
						dCount = 0;
					}
					continue;
				}

				if (c == '.') {
					if (state == 0) {
						state = VOLT_PERIOD | VOLT_PERIOD_POINT;
					} else {
						if ((state & VOLT_COMMA) != 0) {
							state |= VOLT_PERIOD_POINT;
							state = state & (~(VOLT_COMMA_POINT & 0xFF));
						}
						// A second period marks periods as separators and the comma as decimal
						// point, as in "1.234.567,89"; a period after the period was already
						// chosen as decimal point ends the scan, which then fails as an invalid
						// character.
						if ((state & VOLT_PERIOD) != 0) {
							if ((state & VOLT_PERIOD_POINT) != 0) {
								break;
							}
							state |= VOLT_COMMA_POINT;
							dCount = 0;
						}
						state |= VOLT_PERIOD;
						dCount = 0;
					}
					continue;
				}
				if ((c >= '0') && (c <= '9')) {

					// Once the significant digits reach maxOutputLen the scan stops on a digit;
					// with no space seen, the trailing check then throws.
					if (charCount >= maxOutputLen) {
						break;
					}
					ret = ret.multiply(BigInteger.TEN);
					ret = ret.add(BigInteger.valueOf(c - '0'));
					dCount++;
					// Leading zeros are not counted, so "007" counts 1 digit.
					if ((c != '0') || ((state & VOLT_NON_ZERO) != 0)) {
						charCount++;
						state |= VOLT_NON_ZERO;
					}
					state |= VOLT_NUMBER;
					continue;
				}

				if (c == ' ') {
					state |= VOLT_SPACE;
					index++;
				}
				break; // End of number in the string
			}

			// Anything after the number is allowed only when a space ended it and everything after
			// that space is blank.
			if (index < lastIndex) {
				if ((state & VOLT_SPACE) == 0) {
					log.error("distill(): Invalid character in number");
					throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Invalid character in number");
				}
				for (; index < lastIndex; index++) {
					c = s[index];
					if (c != ' ')
						break;
				}
				if (index < lastIndex) {
					log.error("distill(): Invalid character in number");
					throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Invalid character in number");
				}
			}

			if ((state & VOLT_NUMBER) == 0) {
				log.error("distill(): No number found");
				throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "No number found");
			}

			// Both marks claimed as decimal point, as in "1,2.3", cannot be resolved.
			if ((state & (VOLT_COMMA_POINT | VOLT_PERIOD_POINT)) == (VOLT_COMMA_POINT | VOLT_PERIOD_POINT)) {
				log.error("distill(): Invalid decimal point");
				throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Invalid decimal point");
			}

			if (decimalCount != 0) {
				if ((state & (VOLT_COMMA | VOLT_PERIOD)) == 0) {
					log.error("distill(): Decimal point expected but not found");
					throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Decimal point expected but not found");
				}
				// With decimalCount 2, "12.5" has dCount 1 and is padded once to 1250, the scaled
				// form of 12.50; "12.345" throws.
				if (dCount > decimalCount) {
					log.error("distill(): Too many digits after decimal point");
					throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Too many digits after decimal point");
				}
				while (dCount < decimalCount) {
					dCount++;
					if (charCount >= maxOutputLen) { // If we exceed the length of the upper string, abort
						break;
					}
					ret = ret.multiply(BigInteger.TEN);
					charCount++;
				}
				// A single mark seen once, with neither POINT flag set, is the decimal point:
				// "12,50" uses comma, "12.50" period.
				if ((state & VOLT_COMMA_POINT) != 0) {
					currentDecimalPoint = ',';
					if ((state & VOLT_PERIOD) != 0) {
						currentSeparator = '.';
					}
				} else if ((state & VOLT_PERIOD_POINT) != 0) {
					currentDecimalPoint = '.';
					if ((state & VOLT_COMMA) != 0) {
						currentSeparator = ',';
					}
				} else if ((state & VOLT_COMMA) != 0) {
					currentDecimalPoint = ',';
				} else {
					currentDecimalPoint = '.';
				}
			} else {
				// With no decimals expected, whichever mark appeared is treated as a separator and
				// its digits are joined: "1.234" reads as 1234.
				if (currentSeparator == 0) {
					if ((state & VOLT_COMMA) != 0) {
						currentSeparator = ',';
					} else if ((state & VOLT_PERIOD) != 0) {
						currentSeparator = '.';
					}
				}
			}
			if (charCount == 0)
				charCount = 1;
			if (signum != 0) {
				ret = ret.negate();
			}
			return ret;
		};

		/**
		 * With bounds -50 and 49 (domain 100), input -50 becomes 0 and 49 becomes 99.
		 */
		NumberData extract(char[] s) throws HvException {
			BigInteger v = distill(s); // Get value - throw exceptions if out of range
			if (v.compareTo(mpLower) < 0) {
				log.error("extract(): Numeric input below lower bound.");
				throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_VALUE_TOO_SMALL, "Numeric input below lower bound.");
			}
			if (v.compareTo(mpUpper) > 0) {
				log.error("extract(): Numeric input above upper bound.");
				throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_VALUE_TOO_LARGE, "Numeric input above upper bound.");
			}
			return new NumberData(mpDomain, v.subtract(mpLower)); // Subtract the value of mpLower so that the actual
																	// NumberData is distributed
																	// in the range 0 to mpDomain - 1.
		}

		/**
		 * Builds the text least-significant digit first and reverses it at the end; with
		 * decimalCount 2, 1234567 and separator ',' it yields "12,345.67", and zero with no
		 * decimals yields "0".
		 */
		char[] reformat(BigInteger ret) {

			int signum = ret.signum();
			if (signum < 0) {
				ret = ret.negate();
			}
			char dec_point_char = currentDecimalPoint;
			char sep_char = currentSeparator;
			char minus_char = '-';

			StringBuilder reversedResult = new StringBuilder();
			int decimalDigs = decimalCount;
			int intDigs = 0;
			for (;;) {

				BigInteger[] dm = ret.divideAndRemainder(BigInteger.TEN);
				reversedResult.append(dm[1].toString());
				ret = dm[0];
				intDigs++;
				// intDigs is reset while decimal digits are written so grouping counts only
				// integer digits.
				if (decimalDigs != 0) {
					decimalDigs--;
					intDigs = 0;
					if (decimalDigs == 0) {
						reversedResult.append(dec_point_char);
					}
				}
				if (ret.signum() == 0)
					break;
				// Separators go only between digits and never after the last one, since the loop
				// exits once the value is zero.
				if ((sep_char != 0) && (intDigs == 3)) { // If a group separator is required...
					reversedResult.append(sep_char);
					intDigs = 0;
				}
			}
			// Values with fewer digits than decimalCount are padded with zeros, and no integer
			// digit precedes the point: 5 with two decimals prints ".05".
			while (decimalDigs != 0) {
				decimalDigs--;
				reversedResult.append('0');
				if (decimalDigs == 0) {
					reversedResult.append(dec_point_char);
				}
			}

			// Appended last so the reversal puts the sign first.
			if (signum < 0) {
				reversedResult.append(minus_char);
			}

			StringBuilder reversed = reversedResult.reverse();
			char[] output = new char[reversed.length()];
			reversed.getChars(0, reversed.length(), output, 0);
			return output;
		}

		/**
		 * Undoes the offset applied in extract, returning the value to the lower..upper range
		 * before printing.
		 */
		char[] reconstitute(NumberData v) {
			return reformat(v.getValue().add(mpLower));
		}
	}

	@Override
	protected boolean[] buildMask(char[] plain) {
		boolean[] ret = new boolean[plain.length];

		// All digits on input are active
		for (int i = 0; i < plain.length; i++) {
			ret[i] = HvDecimal.isDigit(plain[i]);
		}
		return ret;
	}

	@Override
	protected char[] protectInternal(int flags, byte[] tweak, char[] plain) throws HvException {
		// A fresh extractor per call keeps the detected marks of one input from leaking into
		// another.
		NumbersExtractor ex = new NumbersExtractor();
		NumberData data = ex.extract(plain);
		data = (NumberData) concealer.conceal(null, tweak, data);
		return ex.reconstitute(data);
	}

	@Override
	protected char[] accessInternal(int flags, byte[] tweak, char[] cipher) throws HvException {
		NumbersExtractor ex = new NumbersExtractor();
		NumberData data = ex.extract(cipher);
		data = (NumberData) concealer.reveal(null, tweak, data);
		return ex.reconstitute(data);
	}
}
