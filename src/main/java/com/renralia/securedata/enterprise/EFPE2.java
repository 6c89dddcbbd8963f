package com.renralia.securedata.enterprise;

import com.renralia.hv.HV;
import com.renralia.hv.HvEmbedded;
import com.renralia.hv.HvException;
import com.renralia.securedata.enterprise.internal.format.CustomMaskInfo;
import com.renralia.securedata.enterprise.internal.format.HvFormatCreator;
import com.renralia.securedata.enterprise.internal.format.KeyNumber;
import com.renralia.securedata.enterprise.internal.format.ProtectionType;
import com.renralia.securedata.enterprise.internal.identity.Algorithm;
import com.renralia.securedata.enterprise.internal.identity.ApplicationIdentity;
import com.renralia.securedata.enterprise.internal.identity.InvalidIdentityException;
import com.renralia.securedata.enterprise.internal.key.VoltageKey;
import com.renralia.securedata.enterprise.internal.telemetry.AuthType;
import com.renralia.securedata.enterprise.internal.telemetry.TelemetryKey;
import com.renralia.securedata.enterprise.internal.transport.auth.ClientCertCredentials;
import com.renralia.securedata.enterprise.internal.transport.auth.Credentials;
import com.renralia.securedata.enterprise.internal.transport.auth.KerberosTokenCredentials;
import com.renralia.securedata.enterprise.internal.transport.auth.UsernamePasswordCredentials;
import com.renralia.securedata.enterprise.internal.util.VeDataException;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides user interface and implementation for the Encrypted Format
 * Preserving Encryption (EFPE) data protection scheme. EFPE is a variant of FPE,
 * that can support multiple keys as specified by the {@code EFPEKeyGroup}
 * object contained in the associated format's {@code ProtectionPolicy} object. 
 * See details described in {@code FPE}.
 */
public final class EFPE2 extends FPE {

    private static final Logger log = LoggerFactory.getLogger(EFPE2.class.getName());
    
    /**
     * Guards the builder reference and the key cache. Protect, access and lookups take the read
     * lock, while replacing credentials takes the write lock, so the cache is cleared and the
     * builder swapped in one step.
     */
    private final ReentrantReadWriteLock rwl = new java.util.concurrent.locks.ReentrantReadWriteLock();

    // Cache of the protection objects per key number.
    private final ConcurrentHashMap<Integer, efpeCryptors> keys = new ConcurrentHashMap<>();

    /**
     * Both are copied from the EFPE key group in buildEFPE and stay fixed afterwards.
     * currentKeyNum is the key used by protect, and maxKeyNumber is the upper bound checked in
     * protectWithKeyNumber.
     */
    private int maxKeyNumber = 0;
    private int currentKeyNum = 0; 

    /**
     * Built with key number 0 and never given key bytes; access_ uses it only to read the key
     * number embedded in a ciphertext.
     */
    private HV hvFormatObjForAccess=null;

    /**
     * Contains all the protection objects used to protect the key number associated 
     * with a particular format.
     */
    private class efpeCryptors {
        private final HV hvObject;
        private final VoltageKey vk;
        private final TelemetryKey tk;

        efpeCryptors(HV hvObject, VoltageKey vk, TelemetryKey tk) {
            this.hvObject = hvObject;
            this.vk = vk;
            this.tk = tk;
        }

        public HV getHv() {
            return hvObject;
        }

        public VoltageKey getKey() {
            return vk;
        }
        
        public TelemetryKey getTelemetryKey() {
            return tk;
        }
    }

    /**
     * Instances are created only through buildEFPE.
     */
    private EFPE2() {

    }

    /**
     * Wipes and deletes the contained keys and credentials. Zeros-out keys and
     * credentials held in memory. Highly recommended.
     */
    @Override
    public void delete() {
        // Destroys the credentials first, then every cached key.
        builder.credentials.destroy();
        keysClear();
    }

    // Clear and delete the stored keys 
    private void keysClear() {
        // ConcurrentHashMap iteration allows removal during the loop. An entry another thread
        // removed first comes back as null and is skipped.
        for (Integer thisKey : this.keys.keySet()) {
            efpeCryptors efpec = this.keys.get(thisKey);
            if (null == efpec) {
                continue;
            }
            // The entry is removed before its key is destroyed, so later lookups miss and rebuild
            // instead of finding a destroyed key.
            this.keys.remove(thisKey);
            VoltageKey the_key = efpec.getKey();
            if (null != the_key) {
                the_key.destroy();
            }
        }
    }
    
    /**
     * Update the credentials.
     * @param credentials credentials
     * @throws VeException
     */
    private void updateCredentials(Credentials credentials) throws VeException {
        // The new builder is made before the lock is taken, so a failure here leaves the current
        // credentials and cache untouched.
        FPE.Builder newBuilder = (FPE.Builder)builder.cloneWithNewCredentials(credentials); // can throw
        FPE.Builder oldBuilder = (FPE.Builder)builder; // to zap old creds on clean up
        
        rwl.writeLock().lock();
        try {
            // Keys fetched with the old credentials are dropped, so later calls fetch them again
            // with the new ones.
            keysClear();
            // publish the new creds
            builder = newBuilder;
        } finally { rwl.writeLock().unlock(); }
        
        // Destroyed after the new builder is published, outside the lock.
        oldBuilder.credentials.destroy();
    }

    /**
     * Set the Kerberos token used to fetch protection keys for the EFPE object.
     * This will replace the Kerberos token that was provided when the object 
     * was instantiated.
     *
     * @param authenticationToken Kerberos token string to be set
     * @throws VeException
     */
    @Override
    public void setAuthenticationToken(String authenticationToken) throws VeException {
        try {
            Credentials token = new KerberosTokenCredentials(authenticationToken); // can throw
            updateCredentials(token);
        } catch (VeInternalException vie) {
            throw new VeException(vie);
        }
    }
    
    /**
     * Returns the current key number for the format.
     *
     * @return current active key number
     * @throws VeException
     */
    @Override
    public int getCurrentKeyNumber() throws VeException {
        return currentKeyNum;
    }

    /**
     * Returns the maximum key number number that was set
     * We verify this key number in protect methods
     *
     * @return the size of the key number
     */
    public int getKeyNumSize() {
        return maxKeyNumber;
    }
    

    /**
     * Construct ApplicationIdentity for the format
     * @param keynumber ApplicationIdentity for this key number
     * @return keyIdentity
     * @throws VeException
     */
    private ApplicationIdentity buildIdentityForKeyNumber(int keynumber)throws VeException{
        KeyNumber rotation = null;
        boolean numberfound = false;

        // The caller buildIdentityandFetchKey already holds the read lock; ReentrantReadWriteLock
        // lets the same thread take it again.
        rwl.readLock().lock();
        try {
            // Linear search; after the break, rotation holds the matching key number entry.
            for (int i = 0; i < ((FPE.Builder) builder).efpeKeyGroup.getKeyNumbers().size(); ++i) {
                rotation = ((FPE.Builder) builder).efpeKeyGroup.getKeyNumbers().get(i);

                if (rotation.getNumber() == keynumber) {
                    numberfound = true;
                    break;
                }
            }

            if (!numberfound) {
                log.error("Key number provided does not exist");
                throw new VeDataException("Key number provided does not exist.", 694);
            }

            // Works on a copy so the per-key template does not change the shared identity builder.
            ApplicationIdentity.Builder ab = builder.idBuilder.clone();

            if (builder.idBuilder.isFullIdentity()) {
                throw new VeException("Full identity not supported for EFPE.", ErrorCodes.ERROR_FULL_IDENTITY_NOT_SUPPORTED_FOR_EFPE);
            }

            ab.setTemplateAppId(rotation.getIdentityTemplate());

            if (((FPE.Builder) builder).policyFormat.getProtectionType() != ProtectionType.FPE2) {
                throw new VeException("Unsupported protectionType in format ");
            }
            ab.setAlgorithm(Algorithm.FFX);

            return ab.build(builder.library.getDomain());          //uses libContext to build identity

        } catch (InvalidIdentityException ve) {
            log.error("Invalid Identity");
            // An invalid-argument identity error becomes code 683; other identity errors are
            // wrapped without that code.
            if (ve.getErrorCode() == ErrorCodes.ERROR_INVALID_ARG) {
                throw new VeException("Invalid Identity", 683, ve);
            }
            else {
                throw new VeException("Invalid Identity", ve);
            }
        } catch (VeInternalException e) {
            throw new VeException(e);
        } finally {
            rwl.readLock().unlock();
        }
    }

    /**
     * This exception is thrown when {@link #getFullIdentity()} is called on the {@link EFPE2} object.
     * Because EFPE supports multiple keys for each format, there is no single identity 
     * (key identifier) that makes sense to return.
     * @return error
     * @throws VeException
     */
    @Override
    public String getFullIdentity() throws VeException {
        // Always throws, since each key number has its own identity and no single one is returned.
        log.error("Function getFullIdentity() not supported for EFPE objects");
        throw new VeException(" This method call is unsupported for EFPE.", ErrorCodes.ERROR_UNSUPPORTED_FOR_EFPE);
    }

    
    /**
     * Returns array of key numbers contained in the associated {@code ProtectionPolicy },
     * which must be an {@code EFPEKeyGroup}. The key numbers are returned
     * in ascending numeric order.
     * @return array of key numbers
     * @throws VeException
     */
    @Override
    public int[] getKeyNumbers() throws VeException {
        rwl.readLock().lock();
        int[] keyNumbers;

        try {
            // A new array on each call, sorted ascending whatever the key group order; an empty
            // key group gives an empty array.
            keyNumbers = new int[((FPE.Builder) builder).efpeKeyGroup.getKeyNumbers().size()];

            for (int i = 0; i < keyNumbers.length; i++) {
                keyNumbers[i] = ((FPE.Builder) builder).efpeKeyGroup.getKeyNumbers().get(i).getNumber();
            }
            
            Arrays.sort(keyNumbers);

        } finally {
            rwl.readLock().unlock();
        }
        return keyNumbers;
    }


    /**
     * Build EFPE entities
     *
     * @param builder crypto Object builder
     * @return efpe the encrypted-FPE object
     * @throws VeException
     */
    static EFPE2 buildEFPE(FPE.Builder builder) throws VeException {

        try {
            EFPE2 efpe2 = new EFPE2();
            // Works on a clone so later changes to the caller's builder do not reach this object;
            // setTemplate below applies to the copy held here.
            efpe2.builder = (FPE.Builder) builder.clone();
            efpe2.maxKeyNumber = builder.efpeKeyGroup.getMaxExpectedNumber();
            efpe2.currentKeyNum = builder.efpeKeyGroup.getCurrentNumber();
            // A full identity is rejected here and again in buildIdentityForKeyNumber.
            if (efpe2.builder.idBuilder.isFullIdentity()) {
                throw new VeException("Full identity not supported for EFPE.", ErrorCodes.ERROR_FULL_IDENTITY_NOT_SUPPORTED_FOR_EFPE);
            }
            efpe2.builder.idBuilder.setTemplate();
            efpe2.hvFormatObjForAccess = HvFormatCreator.formatCreator(builder.policyFormat, efpe2, builder.allowNetEmpty, 0);

            return efpe2;
        } catch (HvException | VeInternalException e) {
            log.error("buildEFPE() failed: {}", e.getMessage());
            throw new VeException(e);
        }
    }


    /**
     * Builds the identity and fetches the key for the given key number,
     * and caches the resulting protection objects.
     */
    private synchronized void buildIdentityandFetchKey(int keyNumber) throws VeException {

            rwl.readLock().lock();
            try{
                ApplicationIdentity keyidentity = buildIdentityForKeyNumber(keyNumber);
                VoltageKey key = getKey((FPE.Builder)builder, keyidentity);

                TelemetryKey tk = null;
                AuthType authtype = builder.credentials.getAuthType();

                String authInfo = null;

                // Only client-certificate and username/password credentials add detail to the
                // telemetry key; other types leave authInfo null.
                switch (authtype) {
                    case ClientCertificate:
                        authInfo = ((ClientCertCredentials)builder.credentials).getCertificate();
                        break;
                    case UserPassword:
                        authInfo = ((UsernamePasswordCredentials)builder.credentials).getUsername();
                        break;
                }

                tk = new TelemetryKey(key.getFullIdentity(), 
                                      ((FPE.Builder)builder).format, 
                                      builder.credentials.getAuthType(), 
                                      authInfo);
                
                // Each key number gets its own HV, created with that key number.
                efpeCryptors ec = new efpeCryptors(HvFormatCreator.formatCreator(((FPE.Builder)builder).policyFormat, this, ((FPE.Builder)builder).allowNetEmpty, keyNumber),  key, tk);
                // The key is loaded, and short-input support set, before the entry is put into the
                // cache, so other threads never find an HV without its key.
                ec.getHv().concealFPE2(key.getKeyBytes());
                if (builder.library.getDomain().getAllowShortFPE()) ec.getHv().allowShortInputs();
                keys.put(keyNumber, ec);
                
            } catch (HvException | VeInternalException ex) {
                log.error("buildIdentityandFetchKey() failed: {}", ex.getMessage());
                throw new VeException(ex);
            } finally {
               rwl.readLock().unlock();
            }
    }


    /**
     * Protect given plaintext using the given key number.
     *
     * @param plaintext input plaintext to protect
     * @param keyNumberOrZero key number to use
     * @param tweak tweak data value to use
     * @return ciphertext on success
     * @throws VeException
     */
    private String protect__(String plaintext, int keyNumberOrZero, String tweak) throws VeException {
        try {
            byte[] tweakBytes = null;
            
            // Null is rejected. An empty plaintext is returned as is, with no key fetch and no
            // protect count.
            if (plaintext == null) {
                log.error("protect__() failed, NULL plaintext");
                throw new VeException("Parameter value cannot be null: plaintext", ErrorCodes.ERROR_NULL_ARG);
            }
            if (plaintext.length() == 0) { return plaintext; }  // treat empty as a special case
            // The tweak is checked before any key is fetched.
            tweakCheck(tweak);
            if (tweak != null) tweakBytes = tweak.getBytes(StandardCharsets.UTF_8);
            rwl.readLock().lock();
            final efpeCryptors ec;
            try {
              // A key number not yet cached is built on first use. The read lock is held from the
              // check to the read-back, so a credentials update cannot clear the entry in between.
              if(!keys.containsKey(keyNumberOrZero)){
                  buildIdentityandFetchKey(keyNumberOrZero);
              }
              ec = keys.get(keyNumberOrZero);
            } finally {
              rwl.readLock().unlock();
            }

            // Called on every use, before the key's HV runs.
            ec.getKey().refreshKey();
            
            String result = ec.getHv().protect(0, tweakBytes, plaintext);
            // Counted only after protect succeeds.
            builder.library.getDomain().incrementProtectCount(ec.getTelemetryKey());
            return result;

        } catch (HvException | VeInternalException ex) {
            log.error("protect__() failed: {}", ex.getMessage());
            throw new VeException(ex);
        }
    }


    /**
     * Protect the plaintext using the most recent key in use.
     *
     * @param plaintext plaintext to protect
     * @return ciphertext on success
     * @throws VeException
     */
    @Override
    public String protect(String plaintext) throws VeException {
        return protect(plaintext, null);
    }

    /**
     * Protect the plaintext with tweak data using the most recent key in use.
     *
     * @param plaintext plaintext to protect
     * @param tweak tweak data value to use
     * @return ciphertext on success
     * @throws VeException
     */
    @Override
    public String protect(String plaintext, String tweak) throws VeException {
        // Always uses the current key number taken from the key group when this object was built.
        return protect__(plaintext, currentKeyNum, tweak);
        
    }

    /**
     * Protecting range of values not supported in EFPE
     *
     * @param plaintexts Strings of plaintext to protect
     * @return array of ciphertext strings
     * @throws VeException
     */
    @Override
    public String[] protectDataRanges(String[] plaintexts) throws VeException {
        // Always throws ERROR_UNIMPLEMENTED, as does accessDataRanges.
        log.error("Not supported by EFPE format at this time");
        throw new VeException("Unsupported by EFPE at this time", ErrorCodes.ERROR_UNIMPLEMENTED);
    }

    /**
     * Access range of values not supported in EFPE
     *
     * @param ciphertexts Strings of ciphertext to access.
     * @return array of plaintext strings
     * @throws VeException
     */
    @Override
    public String[] accessDataRanges(String[] ciphertexts) throws VeException {
        log.error("Not supported by EFPE format at this time");
        throw new VeException("Unsupported by EFPE at this time", ErrorCodes.ERROR_UNIMPLEMENTED);
    }

    /**
     * Protect the given plaintext using the specified key number.
     *
     * @param plaintext plaintext to protect
     * @param keyNumber key number to use
     * @return ciphertext on success
     * @throws VeException
     */
    @Override
    public String protectWithKeyNumber(String plaintext, int keyNumber) throws VeException {
        return protectWithKeyNumber(plaintext, keyNumber, null);
    }

    /**
     * Protect the given plaintext with tweak data, using the specified key number.
     *
     * @param plaintext plaintext to protect
     * @param keyNumber key number to use
     * @param tweak tweak data value to use
     * @return ciphertext on success
     * @throws VeException
     */
    @Override
    public String protectWithKeyNumber(String plaintext, int keyNumber, String tweak) throws VeException{
        //sanity checks
        if (keyNumber <= 0) {
            // Zero and negative numbers fail first with ERROR_INVALID_KEYNUM_ZERO. Numbers above
            // maxKeyNumber then give 694. A number in range but absent from the key group fails
            // later in buildIdentityForKeyNumber.
            log.error("protectWithKeyNumber failed: keyNumber must be greater than 0");
            throw new VeException("Parameter value must be greater than zero: keyNumber", ErrorCodes.ERROR_INVALID_KEYNUM_ZERO);
        }

        if (keyNumber > maxKeyNumber) {
            log.error("protectWithKeyNumber failed: keyNumber is greater than MaxExpected keyNumber");
            throw new VeException("The provided key number is greater than Max Expected Key Number.", 694);
        }

        if (Objects.isNull(((FPE.Builder) builder).efpeKeyGroup)) {
            log.error("protectWithKeyNumber failed: Not an EFPE format");
            throw new VeException("The provided format is not an EFPE format");
        }

        return protect__(plaintext, keyNumber, tweak);

    }


    private String access_(String ciphertext, String tweak, Boolean useMask, CustomMaskInfo mask) throws VeException {

        try {
            byte[] tweakBytes = null;
                        
            if(ciphertext == null) {
                log.error("access()_ failed: NULL cipertext");
                throw new VeException("Parameter value cannot be null: ciphertext",ErrorCodes.ERROR_NULL_ARG);
            }
            // Null is rejected. An empty ciphertext is returned as is, with no key fetch and no
            // access count.
            if (ciphertext.length() == 0) { return ciphertext; }  // treat empty as special case
            tweakCheck(tweak);
            if (tweak != null) tweakBytes = tweak.getBytes(StandardCharsets.UTF_8);
                                
            // key number embedded in the ciphertext; -1 means none
            int payload = (int) ((HvEmbedded)(hvFormatObjForAccess)).getEmbeddedPayload(ciphertext);
            // -1 means no key number could be read; the ciphertext is then returned unchanged and
            // not counted.
            if(payload == -1) return ciphertext;

            rwl.readLock().lock();
            final efpeCryptors ec;
            try {
                // Held from the check to the read-back, as in protect__.
                if(!keys.containsKey(payload)){
                    buildIdentityandFetchKey(payload);
                }
                ec =  keys.get(payload);
            } finally {
                rwl.readLock().unlock();
            }
            
            ec.getKey().refreshKey();

            final String accessed;
            // access passes useMask false, so HV mode 0 returns unmasked text. accessMasked passes
            // true with no mask, so mode 1 applies the masking configured in the format. A custom
            // mask uses mode 0, and the mask is applied to that result below.
            if (!useMask || (useMask && mask != null)) {
                accessed = ec.getHv().access(0, tweakBytes, ciphertext);
            } else {
                accessed = ec.getHv().access(HV.FLAG_ACCESS_MASKED, tweakBytes, ciphertext);
            }
            
            final String result;
            if (!useMask ||  mask == null) { // then use pre-masking quasi default
              result = accessed;
            } else {
              result = ec.getHv().applyCustomMask(mask.getMaskCharacter(), 
                                                  mask.getShowLeading(), 
                                                  mask.getShowTrailing(), 
                                                  accessed);
            }
            
            // Counted under the telemetry key of the key number read from the ciphertext.
            builder.library.getDomain().incrementAccessCount(ec.getTelemetryKey());
            return result;
        } catch (HvException | VeInternalException ex) {
            log.error("access()_ failed: {}", ex.getMessage());
            throw new VeException(ex);
        }
    }


    /***
     * Extracts ciphertext's key number to select/build correct key for access
     *
     * @param ciphertext the ciphertext from which key number is extracted. must match format set in constructor
     * @return the plaintext value
     * @throws VeException
     */
    @Override
    public String access(String ciphertext) throws VeException {
        return access(ciphertext, null);
    }


    /***
     * Extracts ciphertext's key number to select/build correct key for access.
     * Tweak used is provided by tweak, or in ciphertext
     *
     * @param ciphertext the ciphertext storing the tweak and key number. must match format included in class constructor
     * @param tweak the tweak value to use in access. Leave null to detect from ciphertext;
     * @return the plaintext value
     * @throws VeException
     */
    @Override
    public String access(String ciphertext, String tweak) throws VeException {
        try {
            // Logged and rethrown unchanged, so the original error code is kept.
            return access_(ciphertext, tweak, false, null);
        } catch (VeException ex) {
            log.error("access() failed: {}", ex.getMessage());
            throw ex;
        }
    }

    /// Accesses the {@code plaintext} from the {@code ciphertext} with pre-configured masking, if available.
    /**
     * This method behaves like {@code access} except when masking has been configured in the 
     * {@link ProtectionPolicy}, if any. Masking in {@code ProtectionPolicy} replaces portions of the 
     * extracted plaintext using masking pattern and mask symbol specified.
     *
     * @param ciphertext the ciphertext from which key number is extracted. must match format set in constructor
     * @return masked plaintext on success, or from an empty {@code plaintext}
     * @throws VeException
     */
    @Override
    public String accessMasked(String ciphertext) throws VeException {
        return accessMasked(ciphertext, null);
    }
    
    /// Accesses the masked {@code plaintext} from the {@code ciphertext} using the supplied {@code tweak}, if any.
    /**
     * Behaves like {@code accessMasked(String ciphertext)}, but uses the supplied {@code tweak} rather 
     * than an embedded one.
     *
     * @param ciphertext the ciphertext from which key number is extracted. must match format set in constructor
     * @param tweak the tweak value to use (leave null to detect from {@code ciphertext})
     * @return masked plaintext on success, or from an empty {@code plaintext}
     * @throws VeException
     */
    @Override
    public String accessMasked(String ciphertext, String tweak) throws VeException {
        try {
            return access_(ciphertext, tweak, true, null);
        } catch (VeException ex) { log.error("accessMasked() failed: {}", ex.getMessage()); throw ex; }
    }
}
