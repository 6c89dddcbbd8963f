package com.renralia.securedata.enterprise;

import com.renralia.hv.core.EMEStar;
import com.renralia.securedata.enterprise.internal.identity.Algorithm;
import com.renralia.securedata.enterprise.internal.identity.ApplicationIdentity;
import com.renralia.securedata.enterprise.internal.key.VoltageKey;
import com.renralia.securedata.enterprise.internal.telemetry.AuthType;
import com.renralia.securedata.enterprise.internal.telemetry.TelemetryKey;
import com.renralia.securedata.enterprise.internal.transport.auth.ClientCertCredentials;
import com.renralia.securedata.enterprise.internal.transport.auth.UsernamePasswordCredentials;
import com.renralia.securedata.enterprise.internal.util.IBSE_PKCS7_Wrapper;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for performing AES operations on data.
 *  Two algorithms are supported:
 *      CBC, the cipher-block chaining mode
 *      EME, the EMEStar mode
 * The AES mode uses the Identity Key fetched from the Voltage Key Distribution Server (KDS) 
 * to perform encryption and decryption locally.
*  <p>
 *  Example of usage:
 *  <p>
 *  <code>
        AES.Builder builder = new AES.Builder(library)
                        .setUsernamePassword(userName, password).setCBC().setIdentity(identity);
        AES cbcAES = builder.build();
        byte[] encData = cbcAES.protect("plaintext".getBytes());
        byte[] clearData = cbcAES.access(encData);
        assert Arrays.equals(clearData, "plaintext".getBytes()); 
 *  </code>
 *  @see LibraryContext
 */
public class AES extends CryptoOp {
    
    /**
     * Logger instance for all AES objects
     */
    private static final Logger log = LoggerFactory.getLogger(AES.class.getName());
    
    /**
     * Read/Write exclusive lock for thread safety
     */
    final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    
    // "AESKey"
    private static final int  EME_KEY_STR_LEN = 6;

    /**
     * These bytes are hashed after the key bytes to derive the EME K value. Changing them changes
     * every derived EME key, so ciphertext made with the old bytes no longer decrypts.
     */
    private static final byte[] EME_KEY_STR_VAL = new byte[] {
                0x41, 0x45, 0x53, 0x4B, 0x65, 0x79
        };
        
    // "ParameterL"
    private static final int EME_L_STR_LEN  = 10;

    /**
     * These are hashed after the key bytes to derive L. Changing them breaks access to existing
     * EME ciphertext.
     */
    private static final byte[] EME_L_STR_VAL = new byte[] {
                0x50, 0x61, 0x72, 0x61, 0x6d, 0x65, 0x74, 0x65, 0x72, 0x4c
        };

    // "ParameterR"
    private static final int EME_R_STR_LEN = 10;

    /**
     * These are hashed after the key bytes to derive R. Changing them breaks access to existing
     * EME ciphertext.
     */
    private static final byte[] EME_R_STR_VAL = new byte [] {
                0x50, 0x61, 0x72, 0x61, 0x6d, 0x65, 0x74, 0x65, 0x72, 0x52
        };


    /** Voltage Protect Key, which is fetched once **/
    private volatile VoltageKey vProtectKey;
    
    /**
     * This is set only together with vProtectKey under the write lock, and stays null until the
     * first key fetch. It is passed to the protect and access counters.
     */
    private volatile TelemetryKey telemetryKey;


    /**
     * The AES builder class builds an immutable AES instance with the following parameters:
     * 
     * <ul>
     * <li>credentials ( {@link CryptoOp.Builder})</li>
     * <li>Identity String     ({@link CryptoOp.Builder})</li>
     * <li>Algorithm           <b>AES mode</b></li>
     * </ul>
     * <p>
     * Example of usage:
     * <p>
     * 
     * <code>
       AES.Builder builder = new AES.Builder(library)
                        .setUsernamePassword(userName, password).setCBC().setIdentity(identity);
        AES cbcAES = builder.build();
        byte[] encData = cbcAES.protect("plaintext".getBytes());
        byte[] clearData = cbcAES.access(encData);
        assert Arrays.equals(clearData, "plaintext".getBytes()); 
     *  </code>
     *  <p>
     *  In the above example, a builder object is created with the parameters that were specified
     *        {@link CryptoOp.Builder#setUsernamePassword(String, String) setUsernamePassword()}
     *        {@link AES.Builder#setCBC() setCBC()}
     *        {@link CryptoOp.Builder#setIdentity setIdentity()}
     *  <p>
     *  
     *  Builder properties can be set using
     *  <ul>
     *  <li>{@link CryptoOp.Builder} Methods
     *  <li>{@link AES.Builder} Methods
     *  </ul>
     */
    public static class Builder extends CryptoOp.Builder {

        /**
         * EMEStar is the default. The constructor also pushes it into idBuilder so that both start
         * out in agreement.
         */
        private Algorithm algorithm=Algorithm.AES_EMEStar;

        Builder(LibraryContext library) throws VeException {
            super(library);

            try {
                idBuilder.setAlgorithm(algorithm);
            } catch (VeInternalException vie) {
                throw new VeException(vie);
            }
        }

        public Builder(AES.Builder that) {
            super(that);
            this.algorithm = that.algorithm;
        }

        @Override
        protected Object clone() {
            // access uses this clone to build a separate AES for ciphertext whose identity differs
            // from this object's.
            return new Builder(this);
        }

        /**
         * Sets the "shared secret" credentials for authentication with the Voltage Key Distribution
         * Server (KDS).
         *
         * @param sharedSecret
         *            Shared secret to authenticate with the KDS.
         * @return References to AES builder
         * @throws VeException
         *             The shared secret could not be set.
         */
        @Override
        public AES.Builder setSharedSecret(String sharedSecret) throws VeException {
            return (AES.Builder) super.setSharedSecret(sharedSecret);
        }

        /**
         * Sets the username/password credentials for authentication with the KDS.
         *
         * @param username
         *            Username
         * @param password
         *            Password
         * @return References to AES builder
         * @throws VeException
         *             Cannot set a new credential type.
         */
        @Override
        public AES.Builder setUsernamePassword(String username, String password) throws VeException {
            return (AES.Builder) super.setUsernamePassword(username, password);
        }

        /**
         * Client certificate authentication is not implemented for AES; this method always throws.
         *
         * @param clientCertificatePath
         * @param clientCertificatePassword
         * @throws VeException
         *             Always thrown.
         */
        @Override
        public AES.Builder setClientCertificate(String clientCertificatePath,String clientCertificatePassword) throws VeException {
            throw new VeException("Client certificate authentication is not implemented at this time", ErrorCodes.ERROR_UNIMPLEMENTED);
        }

        /**
         * Authentication tokens are unsupported for AES; this method always throws.
         *
         * @param authenticationToken
         *     OAuth access token
         * @throws VeException
         *     Always thrown.
         */
        @Override
        public AES.Builder setAuthenticationToken( String authenticationToken ) throws VeException {
            throw new VeException(" This method call is unsupported for AES.");
        }

        /**
         * Sets the identity string for AES operations.
         * 
         * For AES, please use {@link #setEMES()} to set the algorithm to EMES, or {@link #setCBC()}
         * to set the algorithm to CBC. Alternatively specify an identity string which specifies the
         * algorithm. If the identity string specifies an AES algorithm (CBC or EMES), that algorithm
         * is used; if it specifies any other algorithm, the builder's current AES algorithm is kept.
         *
         * @param identity
         *            Identity string for AES operations.
         * @return References to AES builder
         * @throws VeException
         *             The identity could not be set.
         */
        @Override
        public AES.Builder setIdentity(String identity) throws VeException {
            // The parent may replace the algorithm held by idBuilder with one parsed from the
            // identity string.
            super.setIdentity(identity);

            // The identity string may carry an algorithm that conflicts with
            // the AES algorithm set on this builder.

            Algorithm alg;

            try {
                alg = idBuilder.getAlgorithm();

                // A null algorithm leaves both this field and idBuilder unchanged.
                if (alg != null) {
                    // Keep an AES algorithm, otherwise set the algorithm back to the AES one
                    if ((alg == Algorithm.AES_CBC) || (alg == Algorithm.AES_EMEStar)) {
                        algorithm = alg;
                    }
                    else {
                        // A non-AES algorithm from the identity string is overwritten, so the key
                        // request always names an AES algorithm.
                        idBuilder.setAlgorithm(algorithm);
                    }
                }
            } catch (VeInternalException vie) {
                throw new VeException(vie);
            }

            return this;
        }

        /**
         * Set the algorithm to EMES
         *
         * @return AES Builder
         * @throws VeException
         *             Exception thrown
         */
        public AES.Builder setEMES() throws VeException {

            try {
                // The field and idBuilder must change together: the field drives getAlgorithm and
                // hashCode, and idBuilder is what gets built into the identity for the key
                // request.
                algorithm = Algorithm.AES_EMEStar;

                // Set Algorithm for IdentityBuilder, too
                idBuilder.setAlgorithm(Algorithm.AES_EMEStar);
            } catch (VeInternalException vie) {
                throw new VeException(vie);
            }

            return this;
        }

        /**
         * Set the algorithm to CBC
         *
         * @return AES Builder
         * @throws VeException
         *             Exception thrown
         */
        public AES.Builder setCBC() throws VeException {

            try {
                algorithm = Algorithm.AES_CBC;

                // Set Algorithm for IdentityBuilder, too
                idBuilder.setAlgorithm(Algorithm.AES_CBC);
            } catch (VeInternalException vie) {
                throw new VeException(vie);
            }

            return this;
        }

        /**
         * @return The name of the algorithm of this builder
         */
        protected String getAlgorithm() {
            return algorithm.getName();
        }

        /**
         * Return the String representation of AES object
         *
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(super.toString());

            sb.append("algorithm    = ").append(getAlgorithm()).append("\n");

            return sb.toString();

        }

        /**
         * Create an AES, based on the parameters in this builder
         *
         * @return An instance of an AES object
         * @throws VeException if the build of the AES object fails
         */

        public AES build() throws VeException {
            // Validation runs before construction, so a rejected builder never reaches the AES
            // constructor.
            validate();
            return new AES(this);
        }

        /**
         * Final check of the builder before an AES object is built
         *
         * @throws VeException
         *             Exception thrown
         */
        @Override
        void validate() throws VeException {
            super.validate();
        }

        @Override
        public boolean equals(Object obj) {
            // The instanceof test also makes a null argument return false.
            if (!(obj instanceof AES.Builder)) {
                return false;
            }
            if (this == obj) {
                return true;
            }

            AES.Builder that = (AES.Builder) obj;
            return Objects.equals(credentials, that.credentials) &&
                    Objects.equals(idBuilder, that.idBuilder) &&
                    Objects.equals(library.getBuilder(), that.library.getBuilder()) &&
                    Objects.equals(library,that.library);
        }

        @Override
        public int hashCode() 
        {
            final int prime = 33;
            
            // library and its builder must be non-null here. Unlike the other fields, they are not
            // null-guarded.
            int hash = library.getBuilder().hashCode();
            
            hash = prime * hash + ((algorithm == null) ? 0 : algorithm.hashCode());
            hash = prime * hash + ((credentials    == null) ? 0 : credentials.hashCode());
            hash = prime * hash + ((idBuilder      == null) ? 0 : idBuilder.hashCode());
            return hash;
        }
    }

    /**
     * Delete the AES object: destroys the credentials and the Voltage encryption key.
     * Caution: this will also affect any CryptoOp crypto objects that use the same credentials.
     * So, preferably, .delete() should be called in a scope that is unused later
     * <p>
     * Example Usage 1:
     * <code>
     * AES aes = builder.build();
     * //Scope can exclude future use of aes:
     * {
     *     aes.access(encStringBytes);
     *     aes.delete();
     * }
     * </code>
     */

    public void delete() {
        // The write lock waits for any reader in getvProtectKey, so no call sees a half-destroyed
        // key.
        rwl.writeLock().lock();
        try {
            // The credentials object is shared with the builder, so every CryptoOp built from the
            // same credentials is affected.
            builder.credentials.destroy();

            if(vProtectKey!=null) {
                vProtectKey.destroy();
            }
            // Clearing the field makes the next protect or access call fetch the key again.
            vProtectKey = null;
        }
        finally {
            rwl.writeLock().unlock();
        }
    }

    /**
     * Get AES Builder.
     *
     * @return The AES
     *         {@link com.renralia.securedata.enterprise.AES.Builder} from which
     *         the AES instance was built
     * @see AES.Builder builder
     */
    private AES.Builder getBuilder() {
        return (AES.Builder)builder;
    }

    /**
     * Use the builder to create the class
     *
     * @param b
     *            The Builder object
     * @throws VeException
     *             Exception thrown
     */
    private AES(AES.Builder b) throws VeException {
        super(b);
        
        // AES_EMEStar is the algorithm we use by default
        Algorithm alg = b.algorithm;

        // The algorithm is applied again to this.builder so that its identity builder carries the
        // same AES algorithm as the field.
        if (alg == Algorithm.AES_EMEStar) {
            ((AES.Builder)this.builder).setEMES();
        }
        
        if (alg == Algorithm.AES_CBC) {
            ((AES.Builder)this.builder).setCBC();
        }

        // The protect key is fetched lazily by getvProtectKey(), which also sets the telemetryKey
        telemetryKey = null;
    }

    /**
     * Protect message (plaintext) to produce Voltage Ciphertext.
     * <p>
     * Example Usage:
     * <pre>
     * byte[] encByteArray = aes.protect(plainTextByteArray);
     * </pre>
     * <p>
     * Method uses the cached key fetched from the KDS.
     * If no key was fetched yet, a KDS fetch call is made.
     * Returns null if the key's algorithm is neither CBC nor EMES.
     *
     * @param plaintext
     *            Plaintext buffer to be encrypted
     * @return Voltage Ciphertext containing encrypted plaintext
     * @throws VeException
     *             Exception thrown
     */
    
     public byte[] protect(byte[] plaintext) throws VeException {
        
        if(plaintext==null) {
            log.error("AES Protect fails: Null plaintext");
            throw new VeException ("Parameter value cannot be null: plaintext");
        }
        
        // For empty strings, just return input as output without mutation
        if(plaintext.length==0) {
            // An empty input returns the same array instance. There is no key fetch and no
            // telemetry count.
            return plaintext;
        }

        byte[] result = null;
        
    
        // The key fetch sits outside the try, so its VeException reaches the caller without being
        // logged or wrapped here.
        VoltageKey protectKey = getvProtectKey();
        
        try {
            log.debug("AES protect for key {}", protectKey.getFullIdentity());
            // The branch follows the fetched key's algorithm, not the builder's field.
            if (protectKey.getIdentity().getAlgorithm() == Algorithm.AES_CBC) { 
                SecretKeySpec key = new SecretKeySpec(protectKey.getKeyBytes(),"AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                SecureRandom randomSecureRandom = new SecureRandom();
                
                // A fresh random IV of one block is made per call. It is stored in the wrapper,
                // because access reads it back from there.
                byte[] iv = new byte[cipher.getBlockSize()];
                randomSecureRandom.nextBytes(iv);
                IvParameterSpec IvSpec = new IvParameterSpec(iv); 
                cipher.init(Cipher.ENCRYPT_MODE, key, IvSpec, new SecureRandom());
                
                byte[] cipherText = cipher.doFinal(plaintext); 
                IBSE_PKCS7_Wrapper wrapper = new IBSE_PKCS7_Wrapper(protectKey.getIdentity(), iv, cipherText);
                result = wrapper.getBytes();
                
                //telemetry
                builder.library.getDomain().incrementProtectCount(telemetryKey);
            }
    
           else if (protectKey.getIdentity().getAlgorithm() == Algorithm.AES_EMEStar) {
                EMEStar emes = createEMESKey(protectKey);
                
                // Padding makes the data at least 16 bytes long and ends it with a byte giving the
                // pad length.
                byte[] paddeddata = createPaddedData(plaintext);
                   
                // The length is passed in bits. For example, 16 padded bytes give 128.
                byte[] cipherText = emes.encrypt(paddeddata.length * 8, paddeddata, null);
                // No IV is stored for EME.
                IBSE_PKCS7_Wrapper wrapper = new IBSE_PKCS7_Wrapper(protectKey.getIdentity(), null, cipherText);
                result = wrapper.getBytes();
                
                //telemetry
                builder.library.getDomain().incrementProtectCount(telemetryKey);
            }
        } catch (Exception ex) {
            log.error("AES protect failed: " + ex);
            throw new VeException(ex);
        }
        // The result stays null when the key's algorithm is neither CBC nor EMEStar.
        return result;
    }
    
    
    /**
     * Get the Voltage Protect key
     * <p>
     * The key is fetched once and reused for the operations in the AES object
     *
     * @return The Voltage protect key.
     * @throws VeException
     *             Exception thrown if commonName is not set or the key could not be fetched
     */
    
    private VoltageKey getvProtectKey() throws VeException {
        // In the fast path, once a key is cached, callers only take the shared read lock.
        rwl.readLock().lock();
        try {
            if (vProtectKey != null) {
                return vProtectKey;
            }
        }
        finally {
            rwl.readLock().unlock();
        }

        // A missing commonName fails before the write lock is taken, so it never blocks other
        // threads.
        if ((getBuilder().idBuilder.getCommonName() == null) || getBuilder().idBuilder.getCommonName().isBlank()) {
            throw new VeException("commonName has not been set.", ErrorCodes.ERROR_INVALID_ARG);
        }
        rwl.writeLock().lock();
        try {
            // The read lock cannot be upgraded, so it was released first. Another thread may have
            // fetched the key in that gap.
            if (vProtectKey != null) {
                return vProtectKey; // in case it's been set
            }
            
            // The fetch runs under the write lock, so concurrent first callers wait instead of
            // each fetching.
            vProtectKey = builder.library.getDomain().getKey(builder.idBuilder.build(builder.library.getDomain()), builder.credentials);
            
            // This is the only place that sets vProtectKey, so we set the telemetry key here, too
            AuthType authtype = builder.credentials.getAuthType();

            String authInfo = null;
            // For auth types other than these two, authInfo stays null.
            switch( authtype ) {
                case ClientCertificate:
                    authInfo = ((ClientCertCredentials)builder.credentials).getCertificate();
                    break;
                case UserPassword:
                    authInfo = ((UsernamePasswordCredentials)builder.credentials).getUsername();
                    break;
                default:
                    break;
            }

            telemetryKey = new TelemetryKey(vProtectKey.getFullIdentity(), "AES", authtype, authInfo);

            return vProtectKey;
        }
        catch (VeException ex) {
            throw ex;
        } catch (VeInternalException vie) {
            throw new VeException(vie);
        } catch (Exception ex) {
            throw new VeException(ex.getMessage(), ex);
        }
        finally {
            rwl.writeLock().unlock();
        }
    }
         
        
    /**
     * Access message (Voltage Ciphertext) to produce plaintext.
     * <p>
     * Example Usage:
     * <pre>
     * byte[] clrByteArray = aes.access(encByteArray);
     * </pre>
     * <p>
     * @param ciphertext
     *            Voltage Ciphertext
     * @return Resulting plaintext
     * @throws VeException
     *             Exception thrown
     */
    
    public byte[] access(byte[] ciphertext) throws VeException {

        if (ciphertext == null) {
            log.error("AES access failed: Null ciphertext");
            throw new VeException ("Parameter value cannot be null: ciphertext");
        }
        
        // 0 len passes ciphertext straight through
        if(ciphertext.length==0) {
            // An empty input returns the same array instance with no parsing.
            return ciphertext;
        }
        
        try {
            // A parse failure here is wrapped by the catch below.
            IBSE_PKCS7_Wrapper wrapper = new IBSE_PKCS7_Wrapper(ciphertext);
            log.debug("AES access for key {}", wrapper.getFullIdentity());
            
            ApplicationIdentity protectAppId = null;

            // Without a commonName, protectAppId stays null and the ciphertext always goes through
            // a separate AES.
            if ((getBuilder().idBuilder.getCommonName() != null) && !getBuilder().idBuilder.getCommonName().isBlank()) {
                protectAppId = this.builder.idBuilder.build(this.builder.library.getDomain());
            }
           
            //when the PKCS7 full identity equals this protect id, we use the protect key generated from the protect id to access the data
            //otherwise, a new AES object is created for the access call
            if (protectAppId == null
                    || !protectAppId.buildFullIdentity().equals(wrapper.getFullIdentity())
                    || !IBSE_PKCS7_Wrapper.IbseAlgorithm.find(protectAppId.getAlgorithm(), protectAppId.getKeySize()).equals(wrapper.getAlgoritm())) {
                
                // Each such call builds a new AES and fetches its key. The key is not cached on
                // this object.
                AES.Builder aesAccessBuilder = ((AES.Builder)this.builder.clone()).setIdentity(wrapper.getFullIdentity());
                
                // The ciphertext's algorithm overrides any algorithm in the identity string.
                // Anything other than CBC is treated as EMEStar.
                if (wrapper.getAlgoritm().getAlgorithm() == Algorithm.AES_CBC) {
                    aesAccessBuilder.setCBC();
                }
                else {
                    aesAccessBuilder.setEMES();
                }
                
                AES aesAccess = aesAccessBuilder.build();

                return aesAccess.access(ciphertext);
            }

            // This local shadows the field; both branches below use it.
            VoltageKey vProtectKey = getvProtectKey();
            

            if (vProtectKey.getIdentity().getAlgorithm() == Algorithm.AES_CBC) {  
                byte[] result;
    
                SecretKeySpec key = new SecretKeySpec(vProtectKey.getKeyBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // This is the IV that protect stored in the wrapper.
                byte[] iv = wrapper.getIv();
                IvParameterSpec IvSpec = new IvParameterSpec(iv);
                cipher.init(Cipher.DECRYPT_MODE,key,IvSpec,new SecureRandom());
                result = cipher.doFinal(wrapper.getEncryptedData(),0,wrapper.getEncryptedData().length);
                
                //telemetry
                builder.library.getDomain().incrementAccessCount(telemetryKey);

                return result;
            }
            else if (vProtectKey.getIdentity().getAlgorithm() == Algorithm.AES_EMEStar) {
                EMEStar emes = createEMESKey(vProtectKey);
                
                byte[] encryptedBytes = wrapper.getEncryptedData();
                
                // The length is passed in bits, matching protect.
                byte[] decryptedbytes = emes.decrypt(encryptedBytes.length * 8, encryptedBytes, null);
                
                //telemetry
                builder.library.getDomain().incrementAccessCount(telemetryKey);

                // The padding is removed only after the access count is incremented.
                return stripPaddingBytes(decryptedbytes);
                
            }
        } catch (Exception ex) {
            log.error("AES access failed: " + ex);
            throw new VeException(ex);
        }
        
        // This is reached when the key's algorithm is neither CBC nor EMEStar.
        return null;
    }
    
    /**
     * This method only parses the wrapper: there is no key fetch, lock or telemetry. Unlike
     * access, it does not special-case an empty array.
     */
    public String getEmbeddedIdentity(byte[] ciphertext) throws VeException {
        
        if(ciphertext == null) {
            log.error("AES access failed: Null ciphertext");
            throw new VeException("Parameter value cannot be null: ciphertext");
        }
        
        try {
            IBSE_PKCS7_Wrapper wrapper = new IBSE_PKCS7_Wrapper(ciphertext);
            return wrapper.getFullIdentity();
        }catch(Exception e) {
            throw new VeException("Failed to extract Identity",e);
        }
    }

    /**
     * Return String representation of this AES instance
     */
    @Override
    public String toString() {
        return builder.toString();
    }
    
    /**
     * Creates an EME key using the key passed. The method derives the EME values K, L and R
     * from SHA-256 digests of the key bytes and generates an EME key.
     * 
     * @param key VoltageKey from which the EME key is generated
     * @return EMEStar key instance for performing the EME operations
     * @throws VeException in the event of failure in generating the EME key
     */
    
    private EMEStar createEMESKey(VoltageKey key) throws VeException {
        
        if(key == null ) { 
            log.error("createEMESKey(): null parameter 'key'");
            throw new VeException("Parameter value cannot be null: : key");
        }
        
        EMEStar eme = new EMEStar();
   
        byte[] digestK = null;
        byte[] digestR = null;
        byte[] digestL = null;
        
        try {
            // There are three SHA-256 digests of 32 bytes each, always key bytes first and then
            // the label. Changing the order or the labels changes the derived key.
            MessageDigest hash = MessageDigest.getInstance("SHA-256");
            hash.update(key.getKeyBytes());
            hash.update(EME_KEY_STR_VAL);
            digestK = hash.digest();
            hash.reset();
            
            hash.update(key.getKeyBytes());
            hash.update(EME_L_STR_VAL);
            digestL = hash.digest();
            hash.reset();
            
            hash.update(key.getKeyBytes());
            hash.update(EME_R_STR_VAL);
            digestR = hash.digest();
           
            // The argument order is K, L, R, not the order the digests were computed in.
            eme.init(digestK,digestL,digestR);
            return eme;
        }
        catch(NoSuchAlgorithmException ex) {
            log.error("createEMESKey() failed: {}",ex.getMessage());
            throw new VeException(ex);
        }catch(InvalidKeyException ex) {
            log.error("createEMESKey() failed: {}",ex.getMessage());
            throw new VeException(ex);
        }catch(NoSuchPaddingException ex) {
            log.error("createEMESKey() failed: {}",ex.getMessage());
            throw new VeException(ex);
        }catch(VeInternalException ex) {
            log.error("createEMESKey() failed: {}",ex.getMessage());
            throw new VeException(ex);
        }
    }

   /**
    * This method pads the byte array to at least 16 bytes.
    * <p>
    * Data shorter than 16 bytes is padded up to 16 bytes, each padding byte holding the
    * padding length; longer data gets a single padding byte of value 01.
    * <p>
    * Stripping of the padding at the access side involves looking at the last 
    * byte and remove the number of bytes specified as the value
    *
    * @param plaintext A list of plaintext byte data
    * @return The padded byte data
    * @throws VeException if any error occurs
    */

   private byte[] createPaddedData(byte[] plaintext) throws VeException {

       if (plaintext == null) {
           log.error("createPaddedData(): null parameter 'plaintext'");
           throw new VeException("Parameter value cannot be null: : plaintext");
       }

       // Input of 16 bytes or more gets a single pad byte of 01, so 20 bytes become 21. Shorter
       // input is padded to exactly 16: 5 bytes get 11 bytes of value 11.
       int padLength = 1;

       if (plaintext.length < 16) {
           padLength = 16 - plaintext.length;
       }

       byte[] padded = new byte[plaintext.length + padLength];

       System.arraycopy(plaintext, 0, padded, 0, plaintext.length);

       for (int i = 0; i < padLength; i++) {
           // The pad value equals the pad count, at most 16, so stripPaddingBytes can read the
           // count from the last byte.
           padded[plaintext.length + i] = (byte) padLength;
       }

       return padded;
   }
   
    
   /**
    * Method to strip the padding after access of data
    * <p>
    * The last byte of the decrypted data encodes the number of bytes
    * that have been added to the plaintext data; that many bytes are
    * stripped and the remaining data is returned
    * 
    * @param decryptedtext A byte array of decrypted data
    * @return  A byte array of padding stripped plaintext 
    * @throws VeException if any error occurs
    */
   private byte[] stripPaddingBytes(byte[] decryptedtext) throws VeException {
       
       if(decryptedtext == null) {
           log.error("createPaddedData(): null parameter 'decryptedtext'");
           throw new VeException("Parameter value cannot be null: : decryptedtext");
       }
       
       // The last byte is the pad count written by createPaddedData. For example, 21 bytes ending
       // in 01 give back 20.
       int padLength = decryptedtext[decryptedtext.length - 1];
       
       byte[] stripped = new byte[decryptedtext.length - padLength];
       
       System.arraycopy(decryptedtext, 0, stripped, 0, decryptedtext.length - padLength);
       
       return stripped;
   }
   
}
