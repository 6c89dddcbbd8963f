/*
 * Tokenizes fixed-length strings according to a positional format. The constructor compiles the
 * format string into one action per position. protectInternal and accessInternal then each scan
 * the input, turn its processed characters into a number, pass that number to the inherited
 * concealer, and write the result back into the same positions. scan chooses between two number
 * forms. When every processed position shares one radix (10 or 26), extractRadix and
 * reconstituteRadix use an array of digits; otherwise extractNumber and reconstituteNumber fold
 * the characters into one mixed-radix BigInteger. The constructor sets actions, num_actions and
 * num_processed, and the other methods read them. Literal and pass-through positions are copied
 * from the input unchanged, and letter case at alphanumeric and mixed-case positions is also taken
 * from the input.
 */
package com.renralia.hv;

import com.renralia.hv.fpdata.A16RadixData;
import com.renralia.hv.fpdata.NumberData;
import com.renralia.hv.fpdata.RadixData;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>format-preserving encryption-based tokenization of fixed-length data such
 * as credit card numbers</p>
 *
 * <p>This class processes ordered sequences of data characters with
 * fixed-length positional formatting constraints.  It enforces constraints
 * like "the fifth character is numeric".</p>
 *
 * <p>The formatting constraints are expressed by the format string using the
 * following format codes:</p>
 * <ul>
 * <li><code>/*</code> - take the following character literally</li>
 * <li><code>?</code> - pass-through any code point</li>
 * <li><code>C</code> - upper or lower alpha ISO basic latin code point</li>
 * <li><code>U</code> - uppercase alpha ISO basic latin code point</li>
 * <li><code>L</code> - lowercase alpha ISO basic latin code point</li>
 * <li><code>A</code> - alphanumeric</li>
 * <li><code>D</code> - digit</li>
 * </ul>
 *
 * <p>For example, the SFS format for credit card data is <br />
 * "DDDD/-DDDD/-DDDD/-DDDD" as in "<code>1234-2345-3456-4567</code>".</p>
 */
public class HvSFS extends HV {

    /**
     * The log is used by the class in order to deliver log messages.  The
     * static declaration here means that each logger has a reference back to
     * the class name which created the message.
     */
    private static final Logger log = LoggerFactory.getLogger(HvSFS.class.getName());

    /**
     * Format codes read by the constructor. Any other character, and any character after the
     * escape, becomes a literal that the input must match at that position.
     */
    static final char FMTCHAR_ESCAPE = '/';     // single-char escape char
    static final char FMTCHAR_PASSTHROUGH = '?'; // pass-through any code point
    static final char FMTCHAR_DECIMAL = 'D';
    static final char FMTCHAR_UPPERCASE = 'U';
    static final char FMTCHAR_LOWERCASE = 'L';
    static final char FMTCHAR_UPPERLOWER = 'C';
    static final char FMTCHAR_ALPHANUM = 'A';

    /**
     * Action codes start at 0x10000, above the largest char value 0xFFFF. They can therefore share
     * the actions array with literal characters, which are stored as their own char values,
     * without clashing.
     */
    static final int ACTION_PASSTHROUGH = 0x10000;
    static final int PROCESS_DECIMAL = 0x10001;
    static final int PROCESS_UPPERCASE = 0x10002;
    static final int PROCESS_LOWERCASE = 0x10003;
    static final int PROCESS_UPPERLOWER = 0x10004;
    static final int PROCESS_ALPHANUM = 0x10005;

    /**
     * One entry per position of the expected input, holding either a literal char value or one of
     * the codes above. Only the first num_actions entries are filled, because an escape pair takes
     * two format characters but yields one entry.
     */
    int[] actions;
    /**
     * Number of characters the input must have, and the used length of actions.
     */
    int num_actions;
    /**
     * Count of D, U, L, C and A positions, that is, how many characters are turned into digits; it
     * sizes the digit array in extractRadix.
     */
    int num_processed;
    /**
     * Any U, L or C code clears radix10possible and any D code clears radix26possible; scan then
     * narrows these further for each input.
     */
    boolean radix10possible;
    boolean radix26possible;
    char mask_char;
    int unmasked_leading;
    int unmasked_trailing = -1;

    /**
     * @param spec the format string
     * @return the constructed HvSFS instance
     * @throws HvException if the format string is invalid
     */
    public static HvSFS create(String spec) throws HvException {
        return new HvSFS(spec);
    }

    /**
     * @param spec the format string
     * @throws HvException if the format string is invalid
     * @see #create(java.lang.String)
     */
    protected HvSFS(String spec) throws HvException {
        unmasked_leading = -1;
        // Sized for one action per format character. For example, "DDDD/-DDDD" fills 9 of the 10
        // slots, 8 of them processed, and its D codes clear radix26possible.
        actions = new int[spec.length()];
        num_actions = 0;
        num_processed = 0;
        boolean escape = false;
        radix10possible = true;
        radix26possible = true;
        for (int i = 0; i < spec.length(); i++) {
            // The character after '/' is stored as a literal even when it is a format code, so
            // "/D" requires a literal D in the input.
            if (escape) {
                // Simply add the code point to the actions
                actions[num_actions++] = spec.charAt(i);
                escape = false;
            } else {
                switch (spec.charAt(i)) {
                    case FMTCHAR_ESCAPE:
                        // Next character is taken literally
                        escape = true;
                        break;
                    case FMTCHAR_PASSTHROUGH:
                        actions[num_actions++] = ACTION_PASSTHROUGH;
                        break;
                    case FMTCHAR_DECIMAL:
                        actions[num_actions++] = PROCESS_DECIMAL;
                        radix26possible = false;
                        num_processed++;
                        break;
                    case FMTCHAR_UPPERCASE:
                        actions[num_actions++] = PROCESS_UPPERCASE;
                        radix10possible = false;
                        num_processed++;
                        break;
                    case FMTCHAR_UPPERLOWER:
                        actions[num_actions++] = PROCESS_UPPERLOWER;
                        radix10possible = false;
                        num_processed++;
                        break;
                    case FMTCHAR_LOWERCASE:
                        actions[num_actions++] = PROCESS_LOWERCASE;
                        radix10possible = false;
                        num_processed++;
                        break;
                    case FMTCHAR_ALPHANUM:
                        actions[num_actions++] = PROCESS_ALPHANUM;
                        num_processed++;
                        break;
                    // Unrecognised format characters such as '-' or ' ' are literals as well.
                    default:
                        actions[num_actions++] = spec.charAt(i);
                        break;
                }
            }
        }
        // A trailing '/' leaves escape set with no character to take, so the whole format is
        // rejected.
        if (escape) {
            log.error("HvSFS(): Unterminated SFS slash escape sequence.");
            throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Unterminated SFS slash escape sequence.");
        }
    }

    /**
     * Returns 10 or 26 when every processed position of this input can be coded in that one radix,
     * or 0 when the radices are mixed. For example, format "AA" gives 10 for "12", 26 for "ab" and
     * 0 for "a1", since a digit clears r26 and a letter clears r10.
     */
    int scan(char[] in) throws HvException {
        int ret = 0;
        boolean r10 = radix10possible;
        boolean r26 = radix26possible;
        // The input must have exactly one character per action, because every later method indexes
        // in[] by action position.
        if( in.length < num_actions ){
            log.error("scan(): Input too short for format.");
            throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_TOO_SHORT, "Input too short for format.");
        }
        if( in.length > num_actions ){
            log.error("scan(): Input too long for format.");
            throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_TOO_LONG, "Input too long for format.");
        }
        // A format that mixes D with U, L or C can never share one radix, so the per-character
        // pass is skipped.
        if (!r10 && !r26) {
            return 0;
        }
        // Only alphanumeric positions depend on the input, since the constructor already accounted
        // for the other codes. This pass does not check characters against their codes; the
        // extract methods do that.
        for (int i = 0; i < num_actions; i++) {
            switch (actions[i]) {
                case PROCESS_ALPHANUM:
                    // alphabet-dependent
                    if( in[i] >= '0' && in[i] <= '9' ){
                        r26 = false; // remove the possibility that it's r26
                    } else {
                        r10 = false; // remove the possibility that it's r10
                    }
                    break;
                default:
                    // doesn't affect radix
                    break;
            }
        }
        // When both stay possible, as with a format of only pass-through and literal positions,
        // radix 10 is chosen.
        if (r10) {
            ret = 10;
        } else if (r26) {
            ret = 26;
        }
        return ret;
    }

    /**
     * Folds the processed characters, left to right, into one BigInteger whose digits each have
     * their own radix: letters count 0 to 25 in radix 26, and digits 0 to 9 in radix 10. ds ends
     * as the product of all the radices, which is the number of possible values. Example: format
     * "DU" with "3C" gives ds = 10*26 = 260 and va = 3*26 + 2 = 80.
     */
    NumberData extractNumber(char[] in) throws HvException {
        BigInteger ds = BigInteger.ONE;
        BigInteger va = BigInteger.ZERO;
        for (int i = 0; i < num_actions; i++) {
            char inc = in[i]; // input code point
            int ncp = 0; // value of the code point
            int w = 0; // radix
            switch (actions[i]) {
                case PROCESS_ALPHANUM:
                    if (inc >= 'A' && inc <= 'Z') {
                        ncp = (int) inc - 0x41;
                        w = 26;
                    } else if (inc >= 'a' && inc <= 'z') {
                        ncp = (int) inc - 0x61;
                        w = 26;
                    } else if (inc >= '0' && inc <= '9') {
                        ncp = (int) inc - 0x30;
                        w = 10;
                    } else {
                        log.error("extractNumber(): Expected alphanumeric code point.");
                        throw new HvException(HvErrorCodes.HV_ERR_INPUT_MISMATCH, "Expected alphanumeric code point.");
                    }
                    break;
                case PROCESS_DECIMAL:
                    if (inc >= '0' && inc <= '9') {
                        ncp = (int) inc - 0x30;
                        w = 10;
                    } else {
                        log.error("extractNumber(): Expected digit code point.");
                        throw new HvException(HvErrorCodes.HV_ERR_INPUT_MISMATCH, "Expected digit code point.");
                    }
                    break;
                case PROCESS_LOWERCASE:
                    if (inc >= 'a' && inc <= 'z') {
                        ncp = (int) inc - 0x61;
                        w = 26;
                    } else {
                        log.error("extractNumber(): Expected lowercase alpha code point.");
                        throw new HvException(HvErrorCodes.HV_ERR_INPUT_MISMATCH, "Expected lowercase alpha code point.");
                    }
                    break;
                case PROCESS_UPPERCASE:
                    if (inc >= 'A' && inc <= 'Z') {
                        ncp = (int) inc - 0x41;
                        w = 26;
                    } else {
                        log.error("extractNumber(): Expected uppercase alpha code point.");
                        throw new HvException(HvErrorCodes.HV_ERR_INPUT_MISMATCH, "Expected uppercase alpha code point.");
                    }
                    break;
                case PROCESS_UPPERLOWER:
                    if (inc >= 'A' && inc <= 'Z') {
                        ncp = (int) inc - 0x41;
                        w = 26;
                    } else if (inc >= 'a' && inc <= 'z') {
                        ncp = (int) inc - 0x61;
                        w = 26;
                    } else {
                        log.error("extractNumber(): Expected upper/lowercase alpha code point.");
                        throw new HvException(HvErrorCodes.HV_ERR_INPUT_MISMATCH, "Expected upper/lowercase alpha code point.");
                    }
                    break;

                // Pass-through and literal positions continue past the accumulation below, so they
                // add no digit; a literal must still match its input character exactly.
                case ACTION_PASSTHROUGH:
                    continue;

                default:
                    if (in[i] != actions[i]) {
                        log.error("extractNumber(): Input did not contain expected code point.");
                        throw new HvException(HvErrorCodes.HV_ERR_INPUT_MISMATCH, "Input did not contain expected code point.");
                    }
                    continue;
            }
            // Scaling by this position's radix before adding ncp, which is below w, keeps va below
            // ds at every step.
            ds = ds.multiply(BigInteger.valueOf(w));
            va = va.multiply(BigInteger.valueOf(w));
            va = va.add(BigInteger.valueOf(ncp));
        }
        return new NumberData(ds, va);
    }

    /**
     * Inverse of extractNumber: it walks positions from last to first and peels off the least
     * significant digit with divideAndRemainder. Continuing the example, 80 with "3C" gives 80 =
     * 3*26 + 2, so position 1 becomes 'C'; then 3 = 0*10 + 3 turns position 0 into '3'.
     */
    char[] reconstituteNumber(int flags, char[] in, NumberData result) throws HvException {
        char[] out = new char[num_actions];
        int i = num_actions;
        int d = num_processed;
        BigInteger v = result.getValue();

        while (i-- > 0) {
            char inc = in[i];
            switch (actions[i]) {
                case PROCESS_DECIMAL:
                    d--;
                    BigInteger[] qrDecimal = v.divideAndRemainder(BigInteger.TEN);
                    int digit = qrDecimal[1].intValue();
                    v = qrDecimal[0];
                    out[i] = (char) (digit + 48);
                    continue;
                case PROCESS_LOWERCASE:
                    d--;
                    BigInteger[] qrLowercase = v.divideAndRemainder(BigInteger.valueOf(26));
                    digit = qrLowercase[1].intValue();
                    v = qrLowercase[0];
                    out[i] = (char) (digit + 97);
                    continue;
                case PROCESS_UPPERCASE:
                    d--;
                    BigInteger[] qrUppercase = v.divideAndRemainder(BigInteger.valueOf(26));
                    digit = qrUppercase[1].intValue();
                    v = qrUppercase[0];
                    out[i] = (char) (digit + 65);
                    continue;
                // The input character at this position picks the radix and case, matching the
                // choice extractNumber made for it. A letter therefore stays a letter of the same
                // case, and a digit stays a digit.
                case PROCESS_ALPHANUM:
                    d--;
                    if (inc >= 'A' && inc <= 'Z') {
                        BigInteger[] qrLetter = v.divideAndRemainder(BigInteger.valueOf(26));
                        digit = qrLetter[1].intValue();
                        v = qrLetter[0];
                        out[i] = (char) (digit + 65);
                    } else if (inc >= 'a' && inc <= 'z') {
                        BigInteger[] qrLetter = v.divideAndRemainder(BigInteger.valueOf(26));
                        digit = qrLetter[1].intValue();
                        v = qrLetter[0];
                        out[i] = (char) (digit + 97);
                    } else {
                        BigInteger[] qrDigit = v.divideAndRemainder(BigInteger.valueOf(10));
                        digit = qrDigit[1].intValue();
                        v = qrDigit[0];
                        out[i] = (char) (digit + 48);
                    }
                    continue;
                // Case is copied from the input. Any input that is not uppercase is written as
                // lowercase, since extractNumber has already required this position to hold a
                // letter.
                case PROCESS_UPPERLOWER:
                    d--;
                    BigInteger[] qrLetter = v.divideAndRemainder(BigInteger.valueOf(26));
                    digit = qrLetter[1].intValue();
                    v = qrLetter[0];
                    if (inc >= 'A' && inc <= 'Z') {
                        out[i] = (char) (digit + 65);
                    } else {
                        out[i] = (char) (digit + 97);
                    }
                    continue;
                // Pass-through and literal positions copy the input character unchanged.
                case ACTION_PASSTHROUGH:
                    out[i] = inc;
                    continue;
                default:
                    out[i] = inc;
                    continue;
            }
        }
        return out;
    }

    /**
     * Builds the single-radix form: one value per processed position, in left-to-right order, in
     * an array of exactly num_processed entries. Given scan's radix, every value is below it.
     * Radix 10 means the processed positions are only D positions and A positions holding digits;
     * radix 26 means they are only letter positions.
     */
    RadixData extractRadix(char[] in, int radix) throws HvException {
        int[] value_a16 = new int[num_processed];
        int v = 0;
        for (int i = 0; i < num_actions; i++) {
            char inc = in[i];
            int ncp = 0;
            switch (actions[i]) {
                case PROCESS_ALPHANUM:
                    if (inc >= 'A' && inc <= 'Z') {
                        ncp = (int) inc - 0x41;
                    } else if (inc >= 'a' && inc <= 'z') {
                        ncp = (int) inc - 0x61;
                    } else if (inc >= '0' && inc <= '9') {
                        ncp = (int) inc - 0x30;
                    } else {
                        log.error("extractRadix(): Expected alphanumeric code point.");
                        throw new HvException(HvErrorCodes.HV_ERR_INPUT_MISMATCH, "Expected alphanumeric code point.");
                    }
                    break;
                case PROCESS_DECIMAL:
                    if (inc >= '0' && inc <= '9') {
                        ncp = (int) inc - 0x30;
                    } else {
                        log.error("extractRadix(): Expected digit code point.");
                        throw new HvException(HvErrorCodes.HV_ERR_INPUT_MISMATCH, "Expected digit code point.");
                    }
                    break;
                case PROCESS_LOWERCASE:
                    if (inc >= 'a' && inc <= 'z') {
                        ncp = (int) inc - 0x61;
                    } else {
                        log.error("extractRadix(): Expected lowercase alpha code point.");
                        throw new HvException(HvErrorCodes.HV_ERR_INPUT_MISMATCH, "Expected lowercase alpha code point.");
                    }
                    break;
                case PROCESS_UPPERCASE:
                    if (inc >= 'A' && inc <= 'Z') {
                        ncp = (int) inc - 0x41;
                    } else {
                        log.error("extractRadix(): Expected uppercase code point.");
                        throw new HvException(HvErrorCodes.HV_ERR_INPUT_MISMATCH, "Expected uppercase code point.");
                    }
                    break;
                case PROCESS_UPPERLOWER:
                    if (inc >= 'A' && inc <= 'Z') {
                        ncp = (int) inc - 0x41;
                    } else if (inc >= 'a' && inc <= 'z') {
                        ncp = (int) inc - 0x61;
                    } else {
                        log.error("extractRadix(): Expected upper/lowercase code point.");
                        throw new HvException(HvErrorCodes.HV_ERR_INPUT_MISMATCH, "Expected upper/lowercase code point.");
                    }
                    break;
                case ACTION_PASSTHROUGH:
                    continue;
                // Literal positions must match exactly; neither they nor pass-through positions
                // add a value.
                default:
                    if (in[i] != actions[i]) {
                        log.error("extractRadix(): Input did not contain expected code point.");
                        throw new HvException(HvErrorCodes.HV_ERR_INPUT_MISMATCH, "Input did not contain expected code point.");
                    }
                    continue;
            }
            value_a16[v++] = ncp;
        }
        return new A16RadixData(radix, value_a16, num_processed);
    }

    /**
     * Writes the values back into the processed positions in the same left-to-right order that
     * extractRadix read them, so v ends at num_processed. The input supplies the case for A and C
     * positions and the character at every other position.
     */
    char[] reconstituteRadix(int flags, char[] in, RadixData result) throws HvException {
        int v = 0;
        int[] value_a16 = result.getValueA16();
        char[] out = new char[num_actions];
        for (int i = 0; i < num_actions; i++) {
            char inc = in[i];
            switch (actions[i]) {
                case PROCESS_DECIMAL:
                    out[i] = (char) (value_a16[v] + 48);
                    v++;
                    continue;
                case PROCESS_LOWERCASE:
                    out[i] = (char) (value_a16[v] + 97);
                    v++;
                    continue;
                case PROCESS_UPPERCASE:
                    out[i] = (char) (value_a16[v] + 65);
                    v++;
                    continue;
                // An input digit maps the value back with '0' as zero, and a letter uses 'A' or
                // 'a'. Under radix 10 or 26, the range of values matches that character class.
                case PROCESS_ALPHANUM:
                    if (inc >= 'A' && inc <= 'Z') {
                        out[i] = (char) (value_a16[v] + 65);
                    } else if (inc >= 'a' && inc <= 'z') {
                        out[i] = (char) (value_a16[v] + 97);
                    } else {
                        out[i] = (char) (value_a16[v] + 48);
                    }
                    v++;
                    continue;
                case PROCESS_UPPERLOWER:
                    if (inc >= 'A' && inc <= 'Z') {
                        out[i] = (char) (value_a16[v] + 65);
                    } else {
                        out[i] = (char) (value_a16[v] + 97);
                    }
                    v++;
                    continue;
                case ACTION_PASSTHROUGH:
                    out[i] = inc;
                    continue;
                default:
                    out[i] = inc;
                    continue;
            }
        }
        return out;
    }

    @Override
    protected boolean[] buildMask(char[] plain) {
        boolean[] ret = new boolean[plain.length];
        for (int i = 0; i < plain.length; i++) {
            switch (actions[i]) {
                case HvSFS.PROCESS_DECIMAL:
                case HvSFS.PROCESS_UPPERCASE:
                case HvSFS.PROCESS_LOWERCASE:
                case HvSFS.PROCESS_UPPERLOWER:
                case HvSFS.PROCESS_ALPHANUM:
                    ret[i] = true;
                    break;
                default:
                    ret[i] = false;
            }
        }
        return ret;
    }

    @Override
    protected char[] protectInternal(int flags, byte[] tweak, char[] plain) throws HvException {
        int radix = scan(plain);
        if (radix > 1) {
            RadixData result = this.extractRadix(plain, radix);
            result = (RadixData) concealer.conceal(null, tweak, result);
            return this.reconstituteRadix(flags, plain, result);
        } else {
            NumberData result = this.extractNumber(plain);
            result = (NumberData) concealer.conceal(null, tweak, result);
            return this.reconstituteNumber(flags, plain, result);
        }
    }

    @Override
    protected char[] accessInternal(int flags, byte[] tweak, char[] cipher) throws HvException {
        int radix = scan(cipher);
        if (radix > 1) {
            RadixData result = this.extractRadix(cipher, radix);
            result = (RadixData) concealer.reveal(null, tweak, result);
            return this.reconstituteRadix(flags, cipher, result);
        } else {
            NumberData result = this.extractNumber(cipher);
            result = (NumberData) concealer.reveal(null, tweak, result);
            return this.reconstituteNumber(flags, cipher, result);
        }
    }
}
