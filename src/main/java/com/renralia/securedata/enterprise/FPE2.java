/*
 * Implements format-preserving protect and access for a format that has no key group. buildFPE2
 * only copies the builder and sets its algorithm, so no key is downloaded at build time. The first
 * protect or access call runs buildIdentityandFetchKey. That call downloads the key, creates the
 * hv format object, loads the key into it and creates the telemetry key. A read-write lock keeps
 * the key and builder consistent while setAuthenticationToken swaps them or delete destroys them.
 * The key-number and data-range methods always throw.
 */
package com.renralia.securedata.enterprise;

import com.renralia.hv.HV;
import com.renralia.hv.HvException;
import com.renralia.securedata.enterprise.internal.format.CustomMaskInfo;
import com.renralia.securedata.enterprise.internal.format.HvFormatCreator;
import com.renralia.securedata.enterprise.internal.format.MaskInfo;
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

class FPE2 extends FPE {

	private static final Logger log = LoggerFactory.getLogger(FPE2.class.getName());

	/**
	 * The write lock is held while vk or builder is replaced, while the key is destroyed and
	 * during the one-time setup. The read lock is held around refreshKey and getFullIdentity.
	 */
	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

	/**
	 * Stays null until the first setup runs, and is set to null again by delete.
	 */
	private volatile VoltageKey vk;
	/**
	 * A non-null value marks the one-time setup as done. Both checks in buildIdentityandFetchKey
	 * and the unlocked checks in protect__ and access_ test this field.
	 */
	private volatile HV hv;

	private FPE2() {
		// Empty
	}

	/**
	 * Clears key from memory and credentials.
	 */
	@Override
	public void delete() {
		// The write lock stops a reader from running refreshKey on a key that is being destroyed.
		// hv is left as it is.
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
	 * Equal credentials return at once, so a repeated token costs no key download. Otherwise a
	 * copy of the builder gets the new credentials, and the current builder is swapped out only
	 * after a key is obtained.
	 */
	private void updateCredentials(Credentials credentials) throws VeException {
		if (this.builder.credentials.equals(credentials)) {
			return;
		}

		FPE.Builder newBuilder = (FPE.Builder) this.builder.cloneWithNewCredentials(credentials);
		FPE.Builder oldBuilder = (FPE.Builder) this.builder;

		// The key is downloaded before the lock is taken. If the download fails, the exception
		// leaves the old builder and key fully in place.
		VoltageKey newKey = this.getKey(newBuilder, this.getKeyIdentity(newBuilder));

		VoltageKey oldKey = this.vk;

		// A null key leaves the old builder, credentials and key untouched.
		if (newKey != null) {
			rwl.writeLock().lock();
			try {
				this.vk = newKey;
				// Key and builder are replaced under one write lock, so a thread holding the read
				// lock sees a matching pair.
				this.builder = newBuilder;
			} finally {
				rwl.writeLock().unlock();
			}
			// Clear old credentials and key.
			oldBuilder.credentials.destroy();
			if (oldKey != null) {
				oldKey.destroy();
			}
		}
	}

	@Override
	public void setAuthenticationToken(String authenticationToken) throws VeException {
		try {
			// The token is wrapped as Kerberos credentials. A VeInternalException from wrapping or
			// swapping reaches the caller as a VeException.
			KerberosTokenCredentials token = new KerberosTokenCredentials(authenticationToken);
			this.updateCredentials(token);
		} catch (VeInternalException vie) {
			throw new VeException(vie);
		}
	}

	@Override
	public String getFullIdentity() throws VeException {
		// The read lock keeps setAuthenticationToken from replacing the builder while the identity
		// is built from it.
		rwl.readLock().lock();
		try {
			return this.builder.idBuilder.build(this.builder.library.getDomain()).buildFullIdentity();
		} catch (VeInternalException vie) {
			throw new VeException(vie);
		} finally {
			rwl.readLock().unlock();
		}
	}

	/**
	 * Returns without any key download. The builder's policyFormat is still null for a predefined
	 * format, because buildFPE routes here before looking the format up.
	 */
	static FPE2 buildFPE2(Builder builder) throws VeException {

		try {
			FPE2 fpe2 = new FPE2();

			// Since we are changing the algorithm, we need to clone to avoid
			// changing the original builder.
			fpe2.builder = (Builder) builder.clone();
			fpe2.builder.idBuilder.setAlgorithm("FFX");

			return fpe2;
		} catch (VeInternalException ex) {
			log.error("buildFPE2() failed: {}", ex.getMessage());
			throw new VeException("buildFPE2() failed", ex);
		}
	}

	/**
	 * Key numbers belong to key-group formats, and buildFPE sends those to EFPE2. Here the call
	 * always fails with ERROR_EFPE_FORMAT_REQUIRED.
	 */
	@Override
	public int getCurrentKeyNumber() throws VeException {
		log.error("getCurrentKeyNumber() not valid for non-EFPE format");
		throw new VeException("The provided format is not an EFPE format", ErrorCodes.ERROR_EFPE_FORMAT_REQUIRED);
	}

	@Override
	public int[] getKeyNumbers() throws VeException {
		log.error("getCurrentKeyNumber() not valid for non-EFPE format");
		throw new VeException("The provided format is not an EFPE format", ErrorCodes.ERROR_EFPE_FORMAT_REQUIRED);
	}

	/**
	 * The first check under the read lock is the cheap path once setup is done. The second check
	 * under the write lock is needed because another thread may finish setup between releasing the
	 * read lock and taking the write lock.
	 */
	private void buildIdentityandFetchKey() throws VeException {

		// Double-checked so the key, format and telemetry key are set up only once
		rwl.readLock().lock();
		try {
			// Check if we already have this
			if (!Objects.isNull(hv)) {
				return;
			}
		} finally {
			rwl.readLock().unlock();
		}

		rwl.writeLock().lock();
		try {

			// Check if we already have this
			if (!Objects.isNull(hv)) {
				return;
			}

			// The key is fetched before the format object is created, because concealFPE2 needs
			// the key bytes.
			Builder FPEBuilder = (Builder) this.builder;

			// Get the key and cache it
			this.vk = this.getKey(FPEBuilder, this.getKeyIdentity(FPEBuilder));

			// Predefined format or centralized format?
			if (HvFormatCreator.isPredefinedFormat(FPEBuilder.format)) {
				// A predefined format is built from its name alone. In the other branch,
				// policyFormat was already set by buildFPE.
				hv = HvFormatCreator.predefinedFormatCreator(FPEBuilder.format);
			} else {
				hv = HvFormatCreator.formatCreator(FPEBuilder.policyFormat, null, FPEBuilder.allowNetEmpty, 0);
			}

			// Concealing algorithms
			hv.concealFPE2(this.vk.getKeyBytes());
			// Short inputs are allowed only when the domain enables it, and the choice is fixed at
			// this one-time setup.
			if (this.builder.library.getDomain().getAllowShortFPE()) {
				hv.allowShortInputs();
			}
			
			// Initialize telemetry
            AuthType authtype = FPEBuilder.credentials.getAuthType();
            String authInfo = null;
            // Telemetry records the certificate for client-certificate credentials and the
            // username for username/password credentials. Every other auth type gets null.
            switch (authtype) {
            case ClientCertificate:
            	authInfo = ((ClientCertCredentials)FPEBuilder.credentials).getCertificate();
            	break;
            case UserPassword:
            	authInfo = ((UsernamePasswordCredentials)FPEBuilder.credentials).getUsername();
            	break;
			default:
				break;
            }
            this.telemetryKey = new TelemetryKey(FPEBuilder.idBuilder.build(this.builder.library.getDomain()).buildFullIdentity(),
            		FPEBuilder.format, authtype, authInfo);	

		} catch (HvException | VeInternalException ex) {
			// hv is cleared so the next call runs the setup again instead of using a half-built one.
			hv = null;
			log.error("buildIdentityandFetchKey() failed: {}", ex.getMessage());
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
	 * A null plaintext fails with ERROR_NULL_ARG. An empty plaintext is returned as is, skipping
	 * the tweak check, key setup and telemetry count.
	 */
	private String protect__(String plaintext, int keyNumberOrZero, String tweak) throws VeException {

		try {
			byte[] tweakBytes = null;

			if (plaintext == null) {
				log.error("protect__ failed: NULL plaintext");
				throw new VeException("Parameter value cannot be null: plaintext", ErrorCodes.ERROR_NULL_ARG);
			}

			if (plaintext.length() == 0) {
				return plaintext;
			}

			// The tweak is checked before setup, so a tweak the policy forbids fails without a key
			// download. A tweak such as "A1" becomes two UTF-8 bytes.
			tweakCheck(tweak);

			if (tweak != null) {
				tweakBytes = tweak.getBytes(StandardCharsets.UTF_8);
			}

			if (Objects.isNull(this.hv)) {
				this.buildIdentityandFetchKey();
			}

			// refreshKey runs under the read lock so updateCredentials or delete cannot swap or
			// destroy vk during the call.
			rwl.readLock().lock();
			try {
				vk.refreshKey();
			} finally {
				rwl.readLock().unlock();
			}

			// Flag 0 selects plain protection. The protect count is raised only after this call
			// returns without an exception.
			String result = hv.protect(0, tweakBytes, plaintext);

			// Count the protect operation for telemetry
			this.builder.library.getDomain().incrementProtectCount(this.telemetryKey);

			return result;

		} catch (HvException ex) {
			log.error("protect__() failed: {}", ex.getMessage());
			throw new VeException(ex);
		} catch (VeException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error("protect__() failed: {}", ex.getMessage());
			throw new VeException("Caught exception: " + ex.getMessage());
		}
	}

	@Override
	public String protect(String plaintext) throws VeException {
		// A null tweak makes tweakCheck return at once, and no tweak bytes are passed.
		return protect(plaintext, null);
	}

	@Override
	public String protect(String plaintext, String tweak) throws VeException {
		return protect__(plaintext, 0, tweak);
	}
	
	@Override
	public String protectWithKeyNumber(String plaintext, int keyNumber) throws VeException {
		log.error("getCurrentKeyNumber() not valid for non-EFPE format");
		throw new VeException("The provided format is not an EFPE format", ErrorCodes.ERROR_EFPE_FORMAT_REQUIRED);
	}

	@Override
	public String protectWithKeyNumber(String plaintext, int keyNumber, String tweak) throws VeException {
		log.error("getCurrentKeyNumber() not valid for non-EFPE format");
		throw new VeException("The provided format is not an EFPE format", ErrorCodes.ERROR_EFPE_FORMAT_REQUIRED);
	}

	@Override
	public String[] protectDataRanges(String[] plaintexts) throws VeException {
		log.error("Not supported by FPE format at this time");
		throw new VeException("Unsupported by FPE at this time", ErrorCodes.ERROR_UNIMPLEMENTED);
	}

	@Override
	public String[] accessDataRanges(String[] ciphertexts) throws VeException {
		log.error("Not supported by FPE format at this time");
		throw new VeException("Unsupported by FPE at this time", ErrorCodes.ERROR_UNIMPLEMENTED);
	}

	/**
	 * Follows the same null, empty, tweak and setup steps as protect__. With useMask false, the
	 * result is a plain access. With useMask true and no custom mask, the format's own mask
	 * information is used. With a custom mask, the plain result is masked afterwards.
	 */
	private String access_(String ciphertext, String tweak, Boolean useMask, CustomMaskInfo customMask) throws VeException {

		try {
			byte[] tweakBytes = null;

			if (ciphertext == null) {
				log.error("access_() failed: NULL ciphertext");
				throw new VeException("Parameter value cannot be null: ciphertext", ErrorCodes.ERROR_NULL_ARG);
			}

			if (ciphertext.length() == 0) {
				return ciphertext;
			}

			tweakCheck(tweak);

			if (tweak != null) {
				tweakBytes = tweak.getBytes(StandardCharsets.UTF_8);
			}

			if (Objects.isNull(hv)) {
				buildIdentityandFetchKey();
			}

			rwl.readLock().lock();
			try {
				vk.refreshKey();
			} finally {
				rwl.readLock().unlock();
			}

			String accessed;

			if (useMask && (customMask == null)) {
				// look for mask in format
				MaskInfo maskInfo = null;
				// A predefined format has no policyFormat, so masked access on it always ends in
				// ERROR_MASKING_NOT_CONFIGURED.
				if (!HvFormatCreator.isPredefinedFormat(((Builder) builder).format)) {
					maskInfo = ((Builder) builder).policyFormat.getMaskInfo();
				}
				if (maskInfo == null) {
					// no masking info, so throw exception
					throw new VeException("No masking configured.", ErrorCodes.ERROR_MASKING_NOT_CONFIGURED);
				} else {
					// found masking info, so check if regex mask is in use
					if (maskInfo.getMaskPattern() != null) {
						// A mask given by a regular expression is refused with
						// ERROR_REGEX_MASKING_NOT_SUPPORTED. Only masking without a pattern
						// reaches the FLAG_ACCESS_MASKED call.
						log.error("Masked access not supported for REGEX formats");
						throw new VeException("Regex pattern not supported", ErrorCodes.ERROR_REGEX_MASKING_NOT_SUPPORTED);
					} else {
						// simple format with centralized masking info
						accessed = hv.access(HV.FLAG_ACCESS_MASKED, tweakBytes, ciphertext);
					}
				}
			} else {
				// regular access
				accessed = hv.access(0, tweakBytes, ciphertext);
			}

			String result;
			// apply custom mask if given
			if (useMask && (customMask != null)) {
				// The custom mask character, with the counts of leading and trailing characters
				// left visible, is applied to the plain access result.
				result = hv.applyCustomMask(customMask.getMaskCharacter(), customMask.getShowLeading(), customMask.getShowTrailing(), accessed);
			} else {
				result = accessed;
			}

			// Count the access operation for telemetry
			this.builder.library.getDomain().incrementAccessCount(this.telemetryKey);

			return result;

		} catch (HvException ex) {
			log.error("access_() failed: {}", ex.getMessage());
			throw new VeException(ex);
		} catch (VeException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error("access()_ failed: {}", ex.getMessage());
			throw new VeException(ex);
		}
	}

	@Override
	public String access(String ciphertext) throws VeException {
		return access(ciphertext, null);
	}

	@Override
	public String access(String ciphertext, String tweak) throws VeException {
		try {
			// Passes useMask false, so masking information is never read. Errors are logged here
			// as well as inside access_.
			return access_(ciphertext,tweak, false, null);
		} catch (VeException ex) {
			log.error("access() failed: {}", ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			log.error("access() failed: {}", ex.getMessage());
			throw new VeException(ex);
		}
	}

	@Override
	public String accessMasked(String ciphertext) throws VeException {
		return accessMasked(ciphertext, null);
	}

	@Override
	public String accessMasked(String ciphertext, String tweak) throws VeException {
		try {
			// Passes useMask true and no custom mask, so the result depends on the mask
			// information of the centralized format.
			return access_(ciphertext,tweak, true, null);
		} catch (VeException ex) {
			log.error("access() failed: {}", ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			log.error("access() failed: {}", ex.getMessage());
			throw new VeException(ex);
		}
	}
	
}
