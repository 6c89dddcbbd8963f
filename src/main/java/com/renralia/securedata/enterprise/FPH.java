package com.renralia.securedata.enterprise;

import com.renralia.hv.HV;
import com.renralia.hv.HvException;
import com.renralia.securedata.enterprise.internal.format.HvFormatCreator;
import com.renralia.securedata.enterprise.internal.key.VoltageKey;
import com.renralia.securedata.enterprise.internal.telemetry.AuthType;
import com.renralia.securedata.enterprise.internal.telemetry.TelemetryKey;
import com.renralia.securedata.enterprise.internal.transport.auth.ClientCertCredentials;
import com.renralia.securedata.enterprise.internal.transport.auth.Credentials;
import com.renralia.securedata.enterprise.internal.transport.auth.KerberosTokenCredentials;
import com.renralia.securedata.enterprise.internal.transport.auth.UsernamePasswordCredentials;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FPE implementation for FPH format.
 */
class FPH extends FPE {
    private static final Logger log = LoggerFactory.getLogger(FPH.class.getName());

    /**
     * Guards vk and builder: swaps and teardown take the write lock, readers take the read lock.
     */
    final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

    /* Key */
    private VoltageKey vk;

    /* HV instance */
    private volatile HV hv;

    /**
     * Constructor - calls super.
     */
    private FPH() {
    }

    /**
     * Delete this FPH and free associated memory and data.
     */
    @Override
    public void delete() {
        // The write lock keeps delete from running while protect holds the read lock for
        // refreshKey, or while a key swap is in progress.
        rwl.writeLock().lock();
        try {
            builder.credentials.destroy();
            if (vk != null) {
                vk.destroy();
            }
            vk = null;
        } finally {
            rwl.writeLock().unlock();
        }
    }

    /**
     * Replaces the credentials and the key when the given credentials differ
     * from the current ones.
     *
     * @param credentials - the new Credentials.
     *
     * @throws com.renralia.securedata.enterprise.VeException if the request
     * failed or parameter validation failed.
     */
    private void updateCredentials(Credentials credentials) throws VeException {
        // Equal credentials return at once, without a key request.
        if (builder.credentials.equals(credentials)) {
            return;
        }

        Builder newBuilder = (Builder) (builder.cloneWithNewCredentials(credentials));
        Builder oldBuilder = (Builder) builder;
        // The key is fetched before the write lock is taken, so protect calls holding the read
        // lock are not held up for the server request; only the swap below is locked.
        VoltageKey newKey = getKey(newBuilder, getKeyIdentity(newBuilder));
        VoltageKey oldKey = vk;

        // When no key comes back, nothing is swapped: the current builder, credentials and key
        // stay in use and the new credentials are not kept.
        if (newKey != null) {
            rwl.writeLock().lock();
            try {
                vk = newKey;
                builder = newBuilder;
            } finally {
                rwl.writeLock().unlock();
            }

            /* Destroy the old credentials. */
            oldBuilder.credentials.destroy();

            /* Destroy the old key. */
            if (oldKey != null) {
                oldKey.destroy();
            }
        }
    }

    /**
     * setAuthenticationToken - Updates Voltage instance with new
     * authentication information. If information specified is valid, Key
     * object creates a new key and clears the previous key.
     *
     * @param authenticationToken The new authentication information.
     *
     * @throws VeException When an authentication token specified cannot be
     * used.
     */
    @Override
    public void setAuthenticationToken(String authenticationToken)
        throws VeException {
        try {
            // The token is treated as Kerberos credentials; passing the same token again leaves
            // the key as it is.
            KerberosTokenCredentials token
                = new KerberosTokenCredentials(authenticationToken);
            updateCredentials(token);
        } catch (VeInternalException vie) {
            throw new VeException(vie);
        }
    }

    /**
     * Get full identity string from identity components.
     *
     * @return   Full identity string.
     *
     * @throws VeException if the method fails.
     */
    @Override
    public String getFullIdentity() throws VeException {
        rwl.readLock().lock();
        try {
            // The read lock keeps builder from being swapped by updateCredentials while the
            // identity is built.
            return builder.idBuilder.build(builder.library.getDomain())
                                     .buildFullIdentity();
        } catch (VeInternalException vie) {
            throw new VeException(vie);
        } finally {
            rwl.readLock().unlock();
        }
    }

    /**
     * Constructs FPH instance from passed in Builder.
     *
     * @param builder - The Builder this is constructed from.
     *
     * @return    The new FPH instance.
     *
     * @throws VeException  when the Builder could not be cloned.
     */
    static FPH buildFPH(Builder builder) throws VeException {
        final String methodName = "buildFPH";

        try {
            FPH fph = new FPH();
            // Each instance gets its own clone of the builder, with the algorithm fixed to FPH.
            fph.builder = (Builder)builder.clone();
            fph.builder.idBuilder.setAlgorithm("FPH");

            return fph;
        } catch (VeInternalException ex) {
            log.error("{}() failed: {}",
                    methodName, ex.getMessage());
            throw new VeException(ex);
        }
    }

    /**
     * Unsupported method.
     *
     * @return The current key number.
     *
     * @throws VeException
     */
    @Override
    public int getCurrentKeyNumber() throws VeException {
        final String methodName = "getCurrentKeyNumber";

        log.error("{} failed: Not supported by FPH format", methodName);
        // This format has no key numbers, so this always logs and throws with code 1717.
        throw new VeException(" This method call is unsupported for FPH.", ErrorCodes.ERROR_FPH_ACCESS_NOT_SUPPORTED);
    }

    /**
     * Unsupported method.
     *
     * @return the array of key numbers
     *
     * @throws VeException
     */
    @Override
    public int[] getKeyNumbers() throws VeException {
        final String methodName = "getKeyNumbers";

        log.error("{}() not supported by FPH format", methodName);
        throw new VeException(" This method call is unsupported for FPH.", ErrorCodes.ERROR_FPH_ACCESS_NOT_SUPPORTED);
    }

    /**
     * Builds identity and requests key from server.
     *
     * @throws VeException When Identity has not been built or server returns
     * errors.
     */
    private void buildIdentityandFetchKey() throws VeException {
        final String methodName = "buildIdentityandFetchKey";

        /* Check if hv is built concurrently. */
        rwl.readLock().lock();
        try {
            // Fast path: once hv is set, no identity check, key request or write lock is needed.
            if (!Objects.isNull(hv)) {
                return;
            }
        } finally {
            rwl.readLock().unlock();
        }

        // A null or blank commonName fails with code 1600 before any lock is taken or key
        // requested.
        if (builder.idBuilder.getCommonName() == null||builder.idBuilder.getCommonName().isBlank()) {
            throw new VeException("commonName has not been set.", ErrorCodes.ERROR_INVALID_ARG);
        }

        /* Lock to protect the rest statuments being executed concurrently. */
        rwl.writeLock().lock();
        try {

            // Check again under the write lock: another thread may have built hv between the
            // read-lock check and this point, and without this the key would be fetched twice and
            // the first hv replaced.
            if (!Objects.isNull(hv)) {
                return;
            }

            /* Requesting key from server */
            vk = getKey((Builder) builder, getKeyIdentity((Builder) builder));

            // Short inputs are accepted only when the domain allows short FPE; otherwise hv keeps
            // its own input rules.
            hv = HvFormatCreator.formatCreator(((Builder) builder).policyFormat, null,
                    ((Builder) builder).allowNetEmpty, 0);
            hv.concealFPH(vk.getKeyBytes());

            if (builder.library.getDomain().getAllowShortFPE()) {
                hv.allowShortInputs();
            }

            AuthType authtype = builder.credentials.getAuthType();
            String authInfo = null;
            // authInfo is the certificate for client-certificate auth and the username for
            // user/password auth; any other auth type, such as a Kerberos token, leaves it null.
            switch (authtype) {
                case ClientCertificate:
                    authInfo = ((ClientCertCredentials) builder.credentials)
                                               .getCertificate();
                    break;
                case UserPassword:
                    authInfo = ((UsernamePasswordCredentials) builder.credentials)
                                               .getUsername();
                default:
                    break;
            }
            telemetryKey = new TelemetryKey(vk.getFullIdentity(),
                    ((Builder) builder).format, authtype, authInfo);

        } catch (HvException | VeInternalException ex) {
            // hv is cleared so the next call runs the setup again instead of using a half-built one.
            hv = null;
            log.error("{}() failed: {}",
                    methodName, ex.getMessage());
            throw new VeException(ex);
        } catch (VeException ex) {
            // The same for a failing identity or telemetry key.
            hv = null;
            throw ex;
        } finally {
            rwl.writeLock().unlock();
        }
    }

    /**
     * Returns a ciphertext using the protect method
     * specified in the given data format.
     *
     * @param plaintext -- String to be protected.
     * @param keyNumberOrZero -- key version; not used by FPH.
     * @param tweak -- String to be used as a tweak.
     *
     * @return ciphertext.
     *
     * @throws VeException if the request failed, parameter validation failed or
     * no key could be retrieved.
     */
    private String protect__(String plaintext, int keyNumberOrZero, String tweak)
        throws VeException {
        final String methodName = "protect__";

        try {
            /* encoded tweak */
            byte[] tweakBytes = null; /* Used to store the UTF-8 encoded tweak */

            if (plaintext == null) {
                log.error("{} failed: NULL plaintext", methodName);
                throw new VeException("Parameter value cannot be null: plaintext");
            }

            // Empty plaintext is returned unchanged, without a key request or a protect count;
            // null plaintext fails above.
            if (plaintext.length() == 0) {
                /* empty plaintext is returned as is */
                return plaintext;
            }

            /* Check the tweak and encode it as UTF-8. */
            if (tweak != null) {
                // The tweak is checked before any key request, so a bad tweak fails without
                // contacting the server. A null tweak is passed on as null bytes.
                tweakCheck(tweak);
                tweakBytes = tweak.getBytes(StandardCharsets.UTF_8);
            }

            // check if hv is already built
            if (Objects.isNull(hv)) {
                // hv is built lazily: the first protect fetches the key and sets up hv; later
                // calls skip this.
                buildIdentityandFetchKey();
            }

            rwl.readLock().lock();
            try {
                // Refresh runs under the read lock so delete or updateCredentials cannot replace
                // or destroy vk during the call.
                vk.refreshKey();
            } finally {
                rwl.readLock().unlock();
            }

            /* Encrypt using the key and format spec */
            String result = hv.protect(0, tweakBytes, plaintext);

            /* Increment the protect count */
            builder.library.getDomain().incrementProtectCount(telemetryKey);

            return result;
        } catch (HvException ex) {
            log.error("{}() failed: {}", methodName, ex.getMessage());
            throw new VeException(ex);
        } catch (VeException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error("{}() failed: {}",
                    methodName, ex.getMessage());
            throw new VeException(ex);
        }
    }

    /**
     * Returns a ciphertext using the protect method
     * specified in the data format.
     *
     * @param plaintext -- String to be protected.
     *
     * @return ciphertext.
     *
     * @throws VeException if the request failed or parameter validation failed.
     */
    @Override
    public String protect(String plaintext) throws VeException {
        return protect__(plaintext, 0, null);
    }

    /**
     * Returns a ciphertext using the protect method
     * specified in the data format.
     *
     * @param plaintext -- String to be protected.
     * @param tweak -- String to be used as a tweak.
     *
     * @return ciphertext.
     *
     * @throws VeException if the request failed or parameter validation failed.
     */
    @Override
    public String protect(String plaintext, String tweak)
        throws VeException {
        return protect__(plaintext, 0, tweak);
    }

    /**
     * Unsupported method.
     *
     * @param plaintext -- String to be protected.
     * @param keyNumber -- specifies key version to use.
     *
     * @return ciphertext.
     *
     * @throws VeException always, as this method is not supported.
     */
    @Override
    public String protectWithKeyNumber(String plaintext, int keyNumber)
        throws VeException {
        final String methodName = "protectWithKeyNumber";

        log.error("{}() not supported by FPH format", methodName);
        throw new VeException(" This method call is unsupported for FPH.", ErrorCodes.ERROR_FPH_ACCESS_NOT_SUPPORTED);
    }

    /**
     * Unsupported method.
     *
     * @param plaintext -- String to be protected.
     * @param keyNumber -- specifies key version to use.
     * @param tweak -- String to be used as a tweak.
     *
     * @return ciphertext.
     *
     * @throws VeException always, as this method is not supported.
     */
    @Override
    public String protectWithKeyNumber(String plaintext, int keyNumber, String tweak)
        throws VeException {
        final String methodName = "protectWithKeyNumber";

        log.error("{}() not supported by FPH format", methodName);
        throw new VeException(" This method call is unsupported for FPH.", ErrorCodes.ERROR_FPH_ACCESS_NOT_SUPPORTED);
    }

    /**
     * Unsupported method.
     *
     * @param plaintexts -- list of Strings to be protected.
     *
     * @return a list of ciphertexts.
     *
     * @throws VeException always, as this method is not supported.
     */
    @Override
    public String[] protectDataRanges(String[] plaintexts) throws VeException {
        log.error("Not supported by FPH format at this time");
        // Always throws; unlike the other unsupported methods here, the error code is 2.
        throw new VeException(" This method call is unsupported for FPH.", ErrorCodes.ERROR_UNIMPLEMENTED);
    }

    /**
     * Unsupported method.
     *
     * @param ciphertexts -- array of Strings to be accessed.
     *
     * @return ciphertext
     *
     * @throws VeException always, as this method is not supported.
     */
    @Override
    public String[] accessDataRanges(String[] ciphertexts) throws VeException {
        final String methodName = "accessDataRanges";

        log.error("{}() not supported by FPH format", methodName);
        throw new VeException(" This method call is unsupported for FPH.", ErrorCodes.ERROR_FPH_ACCESS_NOT_SUPPORTED);
    }

    /**
     * Unsupported method.
     *
     * @param ciphertext -- String to be accessed.
     *
     * @return ciphertext
     *
     * @throws VeException always, as this method is not supported.
     */
    @Override
    public String access(String ciphertext)
        throws VeException {
        final String methodName = "access";

        // This format has no access path; every access and accessMasked variant always throws with
        // code 1717.
        log.error("{}() not supported by FPH format", methodName);
        throw new VeException(" This method call is unsupported for FPH.", ErrorCodes.ERROR_FPH_ACCESS_NOT_SUPPORTED);
    }

    /**
     * Unsupported method.
     *
     * @param ciphertext -- String to be accessed.
     * @param tweak -- String to be used as a tweak.
     *
     * @return ciphertext
     *
     * @throws VeException always, as this method is not supported.
     */
    @Override
    public String access(String ciphertext, String tweak)
        throws VeException {
        final String methodName = "access";

        log.error("{}() not supported by FPH format", methodName);
        throw new VeException(" This method call is unsupported for FPH.", ErrorCodes.ERROR_FPH_ACCESS_NOT_SUPPORTED);
    }

    /**
     * Unsupported method.
     *
     * @param ciphertext -- String to be accessed.
     *
     * @return plaintext.
     *
     * @throws VeException always, as this method is not supported.
     */
    @Override
    public String accessMasked(String ciphertext)
        throws VeException {
        final String methodName = "accessMasked";

        log.error("{}() not supported by FPH format", methodName);
        throw new VeException(" This method call is unsupported for FPH.", ErrorCodes.ERROR_FPH_ACCESS_NOT_SUPPORTED);
    }

    /**
     * Unsupported method.
     *
     * @param ciphertext -- String to be accessed.
     * @param tweak -- String to be used as a tweak.
     *
     * @return plaintext.
     *
     * @throws VeException always, as this method is not supported.
     */
    @Override
    public String accessMasked(String ciphertext, String tweak)
        throws VeException {
        final String methodName = "accessMasked";

        log.error("{}() not supported by FPH format", methodName);
        throw new VeException(" This method call is unsupported for FPH.", ErrorCodes.ERROR_FPH_ACCESS_NOT_SUPPORTED);
    }
}
