package com.renralia.hv;

import com.renralia.hv.fpdata.A16RadixData;
import com.renralia.hv.fpdata.RadixData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>format-preserving encryption-based tokenization of variable-length
 * strings.</p>
 *
 * <p>Characters of the configured alphabet are processed; all other
 * characters pass through unchanged.</p>
 */
public class HvVLS extends HV {

    /**
     * The log is used by the class in order to deliver log messages.  The
     * static declaration here means that each logger has a reference back to
     * the class name which created the message.
     */
    private static final Logger log = LoggerFactory.getLogger(HvVLS.class.getName());

    private Alphabet alpha;
    private Alphabet supported;
    /**
     * Both flags default to off: characters outside the alphabet pass through, and input with no
     * alphabet characters comes back unchanged.
     */
    private boolean rejectChaff = false;
    private boolean rejectNetEmpty = false;

    /**
     * @return the constructed HvVLS instance
     * @throws HvException if any initialization failure occurs.
     */
    public static HvVLS create() throws HvException {
        return new HvVLS();
    }

    /**
     * @param alphabet the string description of the alphabet name or a range
     * of characters.
     * @throws HvException if the alphabet has fewer than two characters
     */
    public void setLegacyAlphabet(String alphabet) throws HvException {
        this.supported = Alphabet.supported;
        this.alpha = Alphabet.parseLegacy(alphabet);
        // A one-character alphabet would leave every position only one possible value.
        if (this.alpha.radix < 2) {
            log.error("setLegacyAlphabet() - Plaintext alphabet must have at least two characters.");
            throw new HvException(HvErrorCodes.HV_ERR_INVALID_ALPHABET, "Plaintext alphabet must have at least two characters.");
        }
    }

    /**
     * Rejects input containing characters outside the alphabet.
     */
    public void setNoChaff() {
        this.rejectChaff = true;
    }

    /**
     * Rejects input containing no characters of the alphabet.
     */
    public void rejectNetEmpty() {
        this.rejectNetEmpty = true;
    }

    /**
     * mem is sized for the case where every character is in the alphabet. n counts the alphabet
     * characters actually found and becomes digitCount.
     */
    private RadixData extract(char[] in) throws HvException {
        int[] mem = new int[in.length];
        int n = 0;
        for (int i = 0; i < in.length; i++) {
            char c = in[i];
            final int idx = alpha.char2index(c);
            if (idx >= 0) {
                mem[n++] = idx;
            } else if (rejectChaff) {
                log.error("extract() - Encountered pass-through character when none are allowed.");
                throw new HvException(HvErrorCodes.HV_ERR_INVALID_CODE_POINT, "Encountered pass-through character when none are allowed.");
            } else if (supported != null && !supported.isMember(c)) {
                log.error("extract() - Input contains unsupported Unicode codepoint.");
                throw new HvException(HvErrorCodes.HV_ERR_UNSUPPORTED_CODE_POINT, "Input contains unsupported Unicode codepoint.");
            }
        }
        return new A16RadixData(alpha.radix, mem, n);
    }

    /**
     * Walks the positions in the same order as extract and places the next value wherever the
     * input holds an alphabet character.
     */
    private char[] reconstitute(int flags, char[] in, RadixData cr) throws HvException {
        char[] r = new char[in.length];
        int[] mem = cr.getValueA16();
        int n = 0;
        for (int i = 0; i < in.length; i++) {
            char c = in[i];
            if (alpha.isMember(c)) {
                r[i] = alpha.index2char(mem[n]);
                n++;
            } else {
                // pass-through
                r[i] = c;
            }
        }
        return r;
    }

    @Override
    protected boolean[] buildMask(char[] plain) {
        boolean ret[] = new boolean[plain.length];
        for (int i = 0; i < plain.length; i++) {
            ret[i] = alpha.isMember(plain[i]);
        }
        return ret;
    }

    @Override
    protected char[] protectInternal(int flags, byte[] tweak, char[] plain) throws HvException {
        RadixData data = this.extract(plain);
        // With no alphabet characters the concealer is skipped and the input comes back unchanged,
        // unless rejectNetEmpty is set.
        if (data.digitCount > 0) {
            data = (RadixData) concealer.conceal(null, tweak, data);
        } else if (rejectNetEmpty) {
            log.error("protectInternal(): Input contains no protectable characters.");
            throw new HvException(HvErrorCodes.HV_ERR_NET_EMPTY, "Input contains no protectable characters.");
        }
        return this.reconstitute(flags, plain, data);
    }

    @Override
    protected char[] accessInternal(int flags, byte[] tweak, char[] cipher) throws HvException {
        RadixData data = this.extract(cipher);
        if (data.digitCount > 0) {
            data = (RadixData) concealer.reveal(null, tweak, data);
        } else if (rejectNetEmpty) {
            log.error("accessInternal(): Input contains no protectable characters.");
            throw new HvException(HvErrorCodes.HV_ERR_NET_EMPTY, "Input contains no protectable characters.");
        }
        return this.reconstitute(flags, cipher, data);
    }
}
