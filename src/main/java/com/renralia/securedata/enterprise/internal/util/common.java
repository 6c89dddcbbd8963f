package com.renralia.securedata.enterprise.internal.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common utility methods
 */
public final class common {

    /**
     * Shared logger for digest failures only; argument errors are logged under the caller's logger
     * instead.
     */
    private static final Logger log = LoggerFactory.getLogger(common.class.getName());

    /**
     * Throws a VeArgumentException if the string parameter val is either null or an empty string ("")
     *
     * @param val       Value to check if null or an empty string
     * @param paramName Parameter name to associate error message with
     * @throws VeArgumentException
     */
    public static void ensureStringNotNullOrEmpty(String val, String paramName) throws VeArgumentException {
        // The null test comes first so isEmpty is never called on null; a non-empty string of
        // spaces passes here.
        if (Objects.isNull(val) || val.isEmpty()) {
            doThrowArgumentException("Parameter value cannot be null or an empty string: ", paramName);
        }
    }

    /**
     * Throws a VeArgumentException if the byte parameter val is either null or an empty array
     *
     * @param val       Value to check if null or an empty byte array
     * @param paramName Parameter name to associate error message with
     * @throws VeArgumentException
     */
    public static void ensureStringNotNullOrEmpty(byte[] val, String paramName) throws VeArgumentException {
        // Byte-array overload: null or length 0 is rejected, with the same "empty string" message
        // as the String variant.
        if (Objects.isNull(val) || 0 == val.length) {
            doThrowArgumentException("Parameter value cannot be null or an empty string: ", paramName);
        }
    }

    /**
     * Throws a VeArgumentException if the char parameter val is either null or an empty array
     *
     * @param val       Value to check if null or an empty char array
     * @param paramName Parameter name to associate error message with
     * @throws VeArgumentException
     */
    public static void ensureStringNotNullOrEmpty(char[] val, String paramName) throws VeArgumentException {
        // Char-array overload with the same rule and message: null or length 0 is rejected.
        if (Objects.isNull(val) || 0 == val.length) {
            doThrowArgumentException("Parameter value cannot be null or an empty string: ", paramName);
        }
    }

    /**
     * Throws a VeArgumentException if the string parameter val is either null or an empty string ("")
     * OR consists exclusively of white space characters; as defined by the String#isBlank method.
     *
     * @param val       Value to check if null or an empty string
     * @param paramName Parameter name to associate error message with
     * @throws VeArgumentException
     */
    public static void ensureStringNotNullOrBlank(String val, String paramName) throws VeArgumentException {
        // Stricter than ensureStringNotNullOrEmpty: "   " or "\t" is rejected too. String#isBlank
        // needs Java 11 or later.
        if (Objects.isNull(val) || val.isBlank()) {
            doThrowArgumentException("Parameter value cannot be null or an empty string: ", paramName);
        }
    }

    /**
     * Throws a VeArgumentException if the Object parameter val is null
     *
     * @param val       Value to check if null
     * @param paramName Parameter name to associate error message with
     * @throws VeArgumentException
     */
    public static void ensureNotNull(Object val, String paramName) throws VeArgumentException {
        // Only null is rejected; empty strings and empty arrays pass.
        if (Objects.isNull(val)) {
            doThrowArgumentException("Parameter value cannot be null: ", paramName);
        }
    }

    /**
     * Private method used to create and throw a VeArgumentException exception.
     * <p>
     * The stack trace filled in by the VeArgumentException ctor contains two 'in-library'
     * frames that are unnecessary. The caller's caller is the caller that is trying to write
     * to the trace; its class and method are used for logging.
     *
     * @param message   Message to be added to the thrown VeArgumentException
     * @param paramName Parameter name to associate error message with
     * @throws VeArgumentException Uses the two parameters to build and throw this exception
     */
    private static void doThrowArgumentException(String message, String paramName) throws VeArgumentException {
        // The message is the prefix plus the parameter name, e.g. "Parameter value cannot be null:
        // input".
        VeArgumentException n = new VeArgumentException(message + paramName);

        // Copy stack trace into new one with first 2 elements skipped that are inside this library (not needed, just confusing).
        StackTraceElement[] cleanedUpStackTrace = new StackTraceElement[n.getStackTrace().length - 2];
        // The two dropped frames are this method and the ensure* method that called it, so index 0
        // becomes the code that passed the argument. This holds only while every call arrives
        // through exactly one ensure* frame.
        System.arraycopy(n.getStackTrace(), 2, cleanedUpStackTrace, 0, cleanedUpStackTrace.length);
        n.setStackTrace(cleanedUpStackTrace);

        // Logged under the caller's class name, so the error appears in that class's log category
        // rather than this one's.
        Logger callerLogger = LoggerFactory.getLogger(cleanedUpStackTrace[0].getClassName());
        String callerName = cleanedUpStackTrace[0].getMethodName();
        callerLogger.error("{}: {} {}", callerName, message, paramName);

        // The log line is written before the throw, so it appears even if the caller catches the
        // exception.
        throw n;
    }

    /**
     * Standard Base64 alphabet with padding, e.g. {0x01, 0x02, 0x03} gives "AQID". The output is
     * ASCII, so reading it as UTF-8 is lossless.
     */
    public static String base64encode(byte[] toEncode) {
        return new String(base64EncodeByte(toEncode), StandardCharsets.UTF_8);
    }

    public static byte[] base64EncodeByte(byte[] toEncode) {
        return Base64.getEncoder().encode(toEncode);
    }

    /**
     * Uses the basic decoder, so line breaks or URL-safe '-' and '_' cause
     * IllegalArgumentException.
     */
    public static byte[] base64decode(String toDecode) {
        return base64decodeByte(toDecode.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] base64decodeByte(byte[] toDecode) {
        return Base64.getDecoder().decode(toDecode);
    }

    /**
     * Compute the MD5 hash of the provided data.
     *
     * @param input is the data on which the digest is calculated.
     * @return Returns the MD5 hash of the input data.
     * @throws VeArgumentException      Thrown when input is null
     * @throws FatalJavaFailureException Thrown if MD5 cannot be found in digest(s).
     */
    public static byte[] getDigestMD5(final byte[] input) throws VeArgumentException, FatalJavaFailureException {
        // Null is rejected before the digest lookup. An empty array is allowed and yields the
        // digest of no data (16 bytes for MD5).
        ensureNotNull(input, "input");
        try {
            // A new MessageDigest is made on every call because instances hold state.
            MessageDigest hash = MessageDigest.getInstance("MD5");
            hash.update(input);
            return hash.digest();
        } catch (NoSuchAlgorithmException ex) {
            // Only the message is logged; the full cause is carried by the thrown exception.
            log.error("getDigestMD5 failed: {}", ex.getMessage());
            throw new FatalJavaFailureException("Digest \"MD5\" was not recognized.", ex);
        }
    }

    /**
     * Compute the SHA1 hash of the provided data.
     *
     * @param input is the data on which the digest is calculated.
     * @return Returns the SHA1 hash of the input data.
     * @throws VeArgumentException      Thrown when input is null
     * @throws FatalJavaFailureException Thrown if SHA1 cannot be found in digest(s).
     */
    public static byte[] getDigestSHA1(final byte[] input) throws VeArgumentException, FatalJavaFailureException {
        ensureNotNull(input, "input");
        try {
            // Requested by the alias "SHA1", not the standard name "SHA-1"; the result is 20
            // bytes.
            MessageDigest hash = MessageDigest.getInstance("SHA1");
            hash.update(input);
            return hash.digest();
        } catch (NoSuchAlgorithmException ex) {
            log.error("getDigestSHA1 failed: {}", ex.getMessage());
            throw new FatalJavaFailureException("Digest \"SHA1\" was not recognized.", ex);
        }
    }

    /**
     * Compute the SHA224 hash of the provided data.
     *
     * @param input is the data on which the digest is calculated.
     * @return Returns the SHA224 hash of the input data.
     * @throws VeArgumentException      Thrown when input is null
     * @throws FatalJavaFailureException Thrown if SHA224 cannot be found in digest(s).
     */
    public static byte[] getDigestSHA224(final byte[] input) throws VeArgumentException, FatalJavaFailureException {
        ensureNotNull(input, "input");
        try {
            // The result is 28 bytes.
            MessageDigest hash = MessageDigest.getInstance("SHA-224");
            hash.update(input);
            return hash.digest();
        } catch (NoSuchAlgorithmException ex) {
            log.error("getDigestSHA224 failed: {}", ex.getMessage());
            throw new FatalJavaFailureException("Digest \"SHA-224\" was not recognized.", ex);
        }
    }

    /**
     * Compute the SHA256 hash of the provided data.
     *
     * @param input is the data on which the digest is calculated.
     * @return Returns the SHA256 hash of the input data.
     * @throws VeArgumentException      Thrown when input is null
     * @throws FatalJavaFailureException Thrown if SHA256 cannot be found in digest(s).
     */
    public static byte[] getDigestSHA256(final byte[] input) throws VeArgumentException, FatalJavaFailureException {
        ensureNotNull(input, "input");
        try {
            // The result is 32 bytes.
            MessageDigest hash = MessageDigest.getInstance("SHA-256");
            hash.update(input);
            return hash.digest();
        } catch (NoSuchAlgorithmException ex) {
            log.error("getDigestSHA256 failed: {}", ex.getMessage());
            throw new FatalJavaFailureException("Digest \"SHA-256\" was not recognized.", ex);
        }
    }

    /**
     * Compute the SHA384 hash of the provided data.
     *
     * @param input is the data on which the digest is calculated.
     * @return Returns the SHA384 hash of the input data.
     * @throws VeArgumentException      Thrown when input is null
     * @throws FatalJavaFailureException Thrown if SHA384 cannot be found in digest(s).
     */
    public static byte[] getDigestSHA384(final byte[] input) throws VeArgumentException, FatalJavaFailureException {
        ensureNotNull(input, "input");
        try {
            // The result is 48 bytes.
            MessageDigest hash = MessageDigest.getInstance("SHA-384");
            hash.update(input);
            return hash.digest();
        } catch (NoSuchAlgorithmException ex) {
            log.error("getDigestSHA384 failed: {}", ex.getMessage());
            throw new FatalJavaFailureException("Digest \"SHA-384\" was not recognized.", ex);
        }
    }

    /**
     * Compute the SHA512 hash of the provided data (via string).
     *
     * @param input is the data on which the digest is calculated.
     * @return Returns the SHA512 hash of the input data.
     * @throws VeArgumentException      Thrown when input is null
     * @throws FatalJavaFailureException Thrown if SHA512 cannot be found in digest(s).
     */
    public static byte[] getDigestSHA512(final String input) throws VeArgumentException, FatalJavaFailureException {
        ensureNotNull(input, "input");
        // The string is hashed as its UTF-8 bytes, so "é" contributes two bytes (0xC3 0xA9), not
        // one.
        return getDigestSHA512(input.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Compute the SHA512 hash of the provided data.
     *
     * @param input is the data on which the digest is calculated.
     * @return Returns the SHA512 hash of the input data.
     * @throws VeArgumentException      Thrown when input is null
     * @throws FatalJavaFailureException Thrown if SHA512 cannot be found in digest(s).
     */
    public static byte[] getDigestSHA512(final byte[] input) throws VeArgumentException, FatalJavaFailureException {
        ensureNotNull(input, "input");
        try {
            // The result is 64 bytes.
            MessageDigest hash = MessageDigest.getInstance("SHA-512");
            hash.update(input);
            return hash.digest();
        } catch (NoSuchAlgorithmException ex) {
            log.error("getDigestSHA512 failed: {}", ex.getMessage());
            throw new FatalJavaFailureException("Digest \"SHA-512\" was not recognized.", ex);
        }
    }
}
