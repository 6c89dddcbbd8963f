package com.renralia.securedata.enterprise;

import com.renralia.securedata.enterprise.internal.format.Format;
import com.renralia.securedata.enterprise.internal.format.HvFormatCreator;
import com.renralia.securedata.enterprise.internal.format.KeyGroup;
import com.renralia.securedata.enterprise.internal.format.ProtectionType;
import com.renralia.securedata.enterprise.internal.identity.ApplicationIdentity;
import com.renralia.securedata.enterprise.internal.key.VoltageKey;
import com.renralia.securedata.enterprise.internal.policy.Policy;
import com.renralia.securedata.enterprise.internal.policy.PolicyParams;
import com.renralia.securedata.enterprise.internal.telemetry.TelemetryKey;
import com.renralia.securedata.enterprise.internal.transport.auth.Credentials;
import com.renralia.securedata.enterprise.internal.util.NotImplementedException;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FPE base class
 * 
 */
public abstract class FPE extends CryptoOp {

	private static final Logger log = LoggerFactory.getLogger(FPE.class.getName());
	
	protected FPE() {
		super();
	}
	
	protected volatile TelemetryKey telemetryKey = null;

	/**
	 * FPE Builder class
	 */
	public static class Builder extends CryptoOp.Builder {

		/**
		 * Unified format name
		 */
		String format;
		
		/**
		 * Format from the policy
		 */
		Format policyFormat;
		
		/**
		 * Key group
		 */
		KeyGroup efpeKeyGroup;

		/**
		 * Default is to allow empty net bytes string
		 */
		boolean allowNetEmpty = true;

		/**
		 * A null format is accepted here and must be supplied later through setFormat, but an
		 * empty format is rejected at once.
		 */
		Builder(LibraryContext library, String format) throws VeException {
			super(library);
			if (null != format && format.isEmpty()) {
				throw new VeLogicError();
			}
			this.format = format;
		}

		/**
		 * Copy Constructor.
		 * In addition to the fields in CryptoOp.Builder, the following fields are copied:
		 * <ul>
		 * <li>format</li>
		 * <li>policyFormat</li>
		 * <li>efpeKeyGroup</li>
		 * <li>allowNetEmpty</li>
		 * </ul>
		 * 
		 * @param that Builder that, what we copy from.
		 */
		public Builder(Builder that) {
			// Copies the same fields as the copy constructor, so a clone picks the same dispatch
			// branch and key group as the source.
			super(that);
			this.format = that.format;
			this.policyFormat = that.policyFormat;
			this.efpeKeyGroup = that.efpeKeyGroup;
			this.allowNetEmpty = that.allowNetEmpty;
		}

		@Override
		protected Object clone() {
			// Returns an independent Builder so that later changes to the copy, such as setting
			// the algorithm, do not reach this one.
			return new Builder(this);
		}

		@Override
		protected Object cloneWithNewCredentials(Credentials credentials) throws VeException {
			// Credentials are replaced on a copy so the Builder held by a live FPE is left
			// untouched until the caller swaps it in. The field is set directly, as setCredentials
			// would destroy the credentials the copy shares with this Builder.
			Builder copy = new Builder(this);
			copy.credentials = credentials;
			return copy;
		}

		/**
		 * Set to allow for net bytes string to be empty.
		 * 
		 * @param flag set to true if allowed
		 * @return This FPE Builder
		 * @throws VeException
		 */
		public Builder allowNetEmpty(boolean flag) throws VeException {
			this.allowNetEmpty = flag;
			return this;
		}

		/**
		 * Set the FPE format.
		 * 
		 * @param format the format to be set.
		 * @return FPE.Builder this FPE Builder
		 * @throws VeException
		 */
		public Builder setFormat(String format) throws VeException {
			// The stored value is trimmed, so leading or trailing blanks in the format name never
			// reach the policy lookup.
			Util.ensureNotNullOrEmpty(format, "format");
			this.format = format.trim();
			return this;
		}

		@Override
		public Builder setSharedSecret(String sharedSecret) throws VeException {
			return (Builder) super.setSharedSecret(sharedSecret);
		}
		
		@Override
		public Builder setUsernamePassword(String username, String password) throws VeException {
			return (Builder) super.setUsernamePassword(username, password);
		}

		@Override
		public Builder setClientCertificate(String clientCertificatePath, String clientCertificatePassword) throws VeException {
			// Always throws, so client certificate credentials cannot be set through this Builder.
			throw new VeException("Client certificate authentication is not implemented at this time", new NotImplementedException("Client certificate authentication"));
		}
		
		@Override
		public Builder setAuthenticationToken(String authenticationToken) throws VeException {
			// Rejected here before the parent setter runs, so a null or empty token never replaces
			// existing credentials.
			Util.ensureNotNullOrEmpty(authenticationToken, "authenticationToken");
			return (Builder) super.setAuthenticationToken(authenticationToken);
		}
		
		@Override
		public Builder setIdentity(String identity) throws VeException {
			return (Builder) super.setIdentity(identity);
		}

		/**
		 * Build the FPE.
		 * 
		 * @return FPE the built FPE
		 * @throws VeException
		 */
		public FPE build() throws VeException {
			// Validation runs first, so buildFPE can rely on a non-null, non-empty format.
			validate();
			return FPE.buildFPE(this);
		}

		@Override
		void validate() throws VeException {
			super.validate();
			// A null format means setFormat was never called; this is the caller error the message
			// describes.
			if(Util.isNull(format)) {
				throw new VeException("Failed to set an FPE format before calling the method FPE.Builder.build.");
			}
			if(Util.isEmpty(format)) {
				throw new VeLogicError();
			}
		}

		@Override
		public String toString() {

			StringBuilder sb = new StringBuilder();
			sb.append(super.toString());
			sb.append("format       = ");
			sb.append(format);
			sb.append("\n");

			return sb.toString();
		}

		@Override
		public boolean equals(Object obj) {
			
			if (this == obj) {
				return true;
			}
			
			if (!(obj instanceof Builder)) {
				return false;
			}
			
			Builder that = (Builder) obj;

			// policyFormat, efpeKeyGroup and allowNetEmpty are not compared, so Builders that
			// differ only in those fields are equal.
			return Objects.equals(this.format, that.format)
					&& Objects.equals(this.credentials, that.credentials)
					&& Objects.equals(this.idBuilder, that.idBuilder)
					&& Objects.equals(this.library.getBuilder(), that.library.getBuilder())
					&& Objects.equals(this.library, that.library);
		}
		
		@Override
		public int hashCode() {

			// Hashes a subset of the fields compared in equals, so equal Builders always hash
			// alike. Each step is hash * 33 + field hash, with int overflow wrapping, and a null
			// field adds 0.
			int hash = this.library.getBuilder().hashCode();
			hash *= 33;
			hash +=  (null == this.credentials) ? 0 : this.credentials.hashCode();
			hash *= 33;
			hash +=  (null == this.idBuilder) ? 0 : this.idBuilder.hashCode();
			hash *= 33;
			hash += (null == this.format) ? 0 : this.format.hashCode();

			return hash;
		}
	}
	
	/**
	 * Create a new ApplicationIdentity from the FPE.Builder's IdentityBuilder.
	 * 
	 * @param builder Builder the FPE builder.
	 * @return ApplicationIdentity the Key Identity
	 * @throws VeException
	 */
	protected ApplicationIdentity getKeyIdentity(Builder builder) throws VeException {
		try {
			return builder.idBuilder.build(builder.library.getDomain());
		} catch (VeInternalException vie) {
			throw new VeException("Key Identity", vie);
		}
	}
	
	/**
	 * Get the key based on the FPE.Builder's Library and Credentials and the given Key Identity.
	 *  
	 * @param builder Builder the FPE Builder
	 * @param keyIdentity ApplicationIdentity the Key Identity
	 * @return VoltageKey the new VoltageKey
	 * @throws VeException
	 */
	protected VoltageKey getKey(Builder builder, ApplicationIdentity keyIdentity) throws VeException {
		try {
			// The key is fetched with the Builder's own credentials, so a Builder cloned with new
			// credentials gets a key for those credentials.
			return builder.library.getDomain().getKey(keyIdentity, builder.credentials);
		} catch (VeInternalException vie) {
			throw new VeException("Failed to download key.", vie);
		}
	}

	/**
	 * Chooses the concrete class from the format. Predefined formats and policy formats without a
	 * key group go to FPE2 or FPH, and a format with a key group goes to EFPE2.
	 */
	private static FPE buildFPE(Builder builder) throws VeException {

		try {
			Policy policy = builder.library.getDomain().getPolicy();

			// Check if predefined format
			if (HvFormatCreator.isPredefinedFormat(builder.format)) {
				// Predefined formats return before the policy lookup, so their policyFormat and
				// efpeKeyGroup are left as they were.
				return FPE2.buildFPE2(builder);
			}

			// Otherwise regular format from policy		
			builder.policyFormat = policy.getFormat(builder.format);
			// Error 684 is raised when the policy has no format with this name.
			if (Objects.isNull(builder.policyFormat)) {
				throw new VeException("Requested centralized format not found.", ErrorCodes.ERROR_CENTRALIZED_FORMAT_NOT_FOUND);
			}

			// This writes to the caller's Builder. The chosen subclass reads policyFormat and the
			// key group from it, and FPE2 copies it.
			builder.efpeKeyGroup = builder.policyFormat.getKeyGroup();

			if (Objects.isNull(builder.efpeKeyGroup)) {
				if (builder.policyFormat.getProtectionType() == ProtectionType.FPE2) {
					return FPE2.buildFPE2(builder);	
				}
				if (builder.policyFormat.getProtectionType() == ProtectionType.FPH) {
					return FPH.buildFPH(builder);
				}
				throw new VeException("Unsupported protectionType in format " + builder.format, 75);
			} else {
				// With a key group present, FPE2 is the only protection type supported, and FPH
				// falls through to error 75.
				if (builder.policyFormat.getProtectionType() == ProtectionType.FPE2) {
					return EFPE2.buildEFPE(builder);
				}
				throw new VeException("Unsupported protectionType in format " + builder.format, 75);
			}
		} catch (UnsupportedOperationException | VeInternalException ex) {
			// Wraps every failure in VeException, so callers see one checked exception type.
			throw new VeException(ex);
		}
	}

	/**
	 * Clear the key from memory.
	 */
	public abstract void delete();

	@SuppressWarnings({"PMD.UnnecessaryConstructor", "unused"})
	FPE(FPE fpe) {
		super();
	}

	/**
	 * Set the authentication token.
	 * @param authenticationToken the authentication token to set.
	 * @throws VeException
	 */
	public abstract void setAuthenticationToken(String authenticationToken) throws VeException;
	
	/**
	 * Protect the given plaintext.
	 * @param plaintext
	 * @return protected result
	 * @throws VeException
	 */
	public abstract String protect(String plaintext) throws VeException;

	/**
	 * Protect the given plaintext and tweak value
	 * @param plaintext
	 * @param tweak
	 * @return protected result
	 * @throws VeException
	 */
	public abstract String protect(String plaintext, String tweak) throws VeException;

	/**
	 * Protect the given data ranges
	 * @param plaintexts
	 * @return protected result
	 * @throws VeException
	 */
	public abstract String[] protectDataRanges(String[] plaintexts) throws VeException;

	/**
	 * Protect the given plaintext with the given key number
	 * @param plaintext
	 * @param keyNumber
	 * @return protected result
	 * @throws VeException
	 */
	public abstract String protectWithKeyNumber(String plaintext, int keyNumber) throws VeException;
	
	/**
	 * Protect the given plaintext and tweak with the given key number
	 * @param plaintext
	 * @param keyNumber
	 * @param tweak
	 * @return protected result
	 * @throws VeException
	 */
	public abstract String protectWithKeyNumber(String plaintext, int keyNumber, String tweak) throws VeException;

	/**
	 * Get all key numbers.
	 * @return key numbers
	 * @throws VeException
	 */
	public abstract int[] getKeyNumbers() throws VeException;
	
	/**
	 * Get the current key number.
	 * @return key number
	 * @throws VeException
	 */
	public abstract int getCurrentKeyNumber() throws VeException;

	/**
	 * Access the given ciphertext.
	 * @param ciphertext
	 * @return unprotected result
	 * @throws VeException
	 */
	public abstract String access(String ciphertext) throws VeException;

	/**
	 * Access the given ciphertext and tweak value
	 * @param ciphertext
	 * @param tweak
	 * @return unprotected result
	 * @throws VeException
	 */
	public abstract String access(String ciphertext, String tweak) throws VeException;
	
	/**
	 * Accesses the ciphertext with masking.
	 * @param ciphertext
	 * @return masked result
	 * @throws VeException
	 */
	public abstract String accessMasked(String ciphertext) throws VeException;

	/**
	 * Accesses the ciphertext and tweak value with masking.
	 * @param ciphertext
	 * @param tweak
	 * @return masked result
	 * @throws VeException
	 */
	public abstract String accessMasked(String ciphertext, String tweak) throws VeException;

	/**
	 * Access the given data ranges
	 * @param ciphertexts
	 * @return unprotected results
	 * @throws VeException
	 */
	public abstract String[] accessDataRanges(String[] ciphertexts) throws VeException;

	/**
	 * Gets the full identity used to retrieve keys for this FPE.
	 * @return full identity string
	 * @throws VeException
	 */
	public abstract String getFullIdentity() throws VeException;

	@Override
	public String toString() {
		// Shows only what Builder.toString prints: the parent fields plus the format.
		return builder.toString();
	}

	/**
	 * Tests if tweak is allowed
	 * @param tweak
	 * @throws VeException
	 */
	protected void tweakCheck(String tweak) throws VeException {
		// A null tweak skips every check, even when the policy has tweaks disabled.
		if (tweak == null) {
			return;
		}
		try {
			// The policy is read on every call, so a change in policy parameters applies to the
			// next protect or access.
			PolicyParams policyParams = this.builder.library.getDomain().getPolicy().getPolicyParams();

			if (!policyParams.isTweakEnabled()) {
				throw new VeException("Tweak is not enabled", ErrorCodes.ERROR_TWEAK_DISABLED);
			}
			// Relaxed constraints skip both the length check and the character check. Tweaks must
			// still be enabled.
			if (!policyParams.isTweakRelaxConstraints()) {
				// The limit counts UTF-8 bytes, not characters. Fifty ASCII characters pass, but
				// 25 two-byte characters (50 bytes) pass while 26 (52 bytes) fail.
				if (tweak.getBytes(StandardCharsets.UTF_8).length > 50) {
					throw new VeException("Tweak exceeds allowed length", ErrorCodes.ERROR_TWEAK_STRING_OUT_OF_RANGE);
				}
				// Only letters, digits and ? + / = - are allowed; the hyphen is literal because it
				// ends the class. An empty tweak matches.
				if (!tweak.matches("^[a-zA-Z0-9?+/=-]*$")) {
					throw new VeException("Tweak contains disallowed values", ErrorCodes.ERROR_TWEAK_STRING_OUT_OF_RANGE);
				}
			}

		} catch (VeInternalException vie) {
			throw new VeException(vie);
		}
	}
}
