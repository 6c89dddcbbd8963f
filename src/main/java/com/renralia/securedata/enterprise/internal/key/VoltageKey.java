package com.renralia.securedata.enterprise.internal.key;

import com.renralia.securedata.enterprise.internal.domain.Domain;
import com.renralia.securedata.enterprise.internal.identity.Algorithm;
import com.renralia.securedata.enterprise.internal.identity.ApplicationIdentity;
import com.renralia.securedata.enterprise.internal.transport.auth.Credentials;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;
import com.renralia.securedata.enterprise.internal.util.common;

import java.util.Arrays;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.Destroyable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads of the key bytes hold the read lock, and realDestroy holds the write lock while zeroing,
 * so a copy never sees half-wiped bytes.
 */
public class VoltageKey implements Destroyable {
    private final static Logger log = LoggerFactory.getLogger( VoltageKey.class.getName() );

    private final ApplicationIdentity identity;
    private final Credentials credentials;
    private final byte[] rawBytes;
    private final Domain parent;
    private final ReentrantReadWriteLock keyLock = new ReentrantReadWriteLock();
    private final String keyHash;
    private final int hashHash;

    // Destroyed bool
    private boolean destroyed = false;

    /**
     * Constructs an instance of VoltageKey with the specified parent Domain,
     * ApplicationIdentity, Credentials and raw key bytes.
     */
    public VoltageKey( final Domain parent, final ApplicationIdentity identity, final Credentials credentials, final byte[] key ) throws VeInternalException {
        // number of bytes needed to hold the identity's key size in bits
        int bytesForKey = identity.getKeySize() / 8;

        // Rounds up to whole bytes: 128 bits need 16 bytes, and 130 bits need 17.
        if ( ( identity.getKeySize() % 8 ) > 0 ) {
            bytesForKey++;
        }
        // check for keysize
        if ( bytesForKey != key.length ) {
            log.error( "VoltageKey(): Key size mismatch, identity {} vs actual size {}", bytesForKey, key.length );
            throw new KeyValidationException( "Key Size Mismatch.", 692 );
        }

        this.parent = parent;
        this.identity = identity;
        this.credentials = credentials.clone();
        // The caller's array is kept without a copy, so realDestroy also zeroes the array that was
        // passed in.
        rawBytes = key;
        keyHash = VoltageKey.GenerateHash( this.identity, this.credentials );
        // Fixed at construction from identity and credentials only. It stays the same after
        // realDestroy and matches for keys that differ only in their bytes.
        hashHash = keyHash.hashCode();

    }

    /**
     * SHA-256 of identity.toString() followed by credentials.getHash(), then Base64. getBytes()
     * uses the platform default charset.
     */
    public static String GenerateHash( final ApplicationIdentity identity, final Credentials credentials )
            throws VeInternalException {
        return common.base64encode( common.getDigestSHA256( ( identity.toString() + credentials.getHash() ).getBytes() ) );
    }

    /**
     * Returns the ApplicationIdentity object.
     */
    public ApplicationIdentity getIdentity() throws VeInternalException {
        if ( isDestroyed() ) { throw new KeyUsageException( "Key Destroyed." ); }
        return identity;
    }

    /**
     * Returns the credentials object that was used to generate this VoltageKey.
     * This is a copy of the original object.
     */
    public Credentials getCredentials() throws VeInternalException {
        if ( isDestroyed() ) { throw new KeyUsageException( "Key Destroyed." ); }
        return credentials.clone();
    }


    /**
     * Returns the Full Identity String used to generate the key.
     */
    public String getFullIdentity() throws VeInternalException {
        if ( isDestroyed() ) { throw new KeyUsageException( "Key Destroyed." ); }
        return identity.buildFullIdentity();
    }

    /**
     * Returns true if underlying AppIdentity and Credentials are equal to this
     */
    public boolean isEqual( final ApplicationIdentity identity, final Credentials credentials ) {
        // Unlike equals, this ignores the key bytes and still works after realDestroy.
        return this.identity.equals( identity ) && this.credentials.equals( credentials );
    }

    /**
     * Returns the Hash of the Key that was set during the construction of the
     * VoltageKey object.
     */
    public String getHash() throws VeInternalException {
        if ( isDestroyed() ) { throw new KeyUsageException( "Key Destroyed." ); }
        return keyHash;
    }

    /**
     * Refresh underlying key
     */
    public void refreshKey() throws VeInternalException {
        if ( isDestroyed() ) { throw new KeyUsageException( "Key Destroyed." ); }
        parent.refreshKey( this );
    }

    /**
     * Returns a byte[] containing the current raw bytes of the key.
     */
    public byte[] getKeyBytes() throws VeInternalException {
        try {
            keyLock.readLock().lock();
            // Under the read lock, refreshKey throws KeyUsageException for a destroyed key before
            // any bytes are copied. The clone keeps callers from modifying the internal array.
            refreshKey();
            return rawBytes.clone();
        } finally {
            keyLock.readLock().unlock();
        }
    }

    /**
     * Returns the Algorithm covering this key.
     */
    public Algorithm getAlgorithm() throws VeInternalException {
        if ( isDestroyed() ) { throw new KeyUsageException( "Key Destroyed." ); }
        return identity.getAlgorithm();
    }

    public IBEKey getIBEKey() throws VeInternalException {
        if ( identity.getAlgorithm().getAlgType() != Algorithm.AlgorithmType.IBE ) {
            log.error( "getIBEKey(): requested IBEkey from a non-IBEKey" );
            throw new KeyUsageException( "Key is not IBE type", 691 );
        }

        try {
            keyLock.readLock().lock();
            refreshKey();
            // IBEKey copies its quarters out of rawBytes, so a later realDestroy does not zero the
            // returned key.
            return new IBEKey( rawBytes, identity.getAlgorithm().toString(), identity.getKeySize() );
        } finally {
            keyLock.readLock().unlock();
        }
    }

    public SecretKey getSecretKey() throws VeInternalException {
        if ( identity.getAlgorithm().getAlgType() != Algorithm.AlgorithmType.Symmetric ) {
            log.error( "getIBEKey(): requested Symmetric key from a non-Symmetric Key" );
            throw new KeyUsageException( "Key is not Symmetric type", 691 );
        }

        try {
            keyLock.readLock().lock();
            refreshKey();
            // SecretKeySpec copies the bytes, so the returned key survives a later realDestroy.
            return new SecretKeySpec( rawBytes, identity.getAlgorithm().toString() );
        } finally {
            keyLock.readLock().unlock();
        }
    }

    @Override
    public int hashCode() {
        return hashHash;
    }

    /**
     * No-op; use realDestroy() to wipe the key.
     */
    @Override
    public void destroy() {
    }

    /**
     * Destroys the VoltageKey Object and deletes all the internal data within.
     * Subsequent attempts to get the Key bytes after a call to realDestroy will
     * result in a KeyUsageException.
     */
    public void realDestroy() {
        if ( isDestroyed() ) { return; }
        try {
            keyLock.writeLock().lock();
            // Checked again under the write lock, because another thread may have destroyed the
            // key while this one waited.
            if ( isDestroyed() ) { return; }
            destroyed = true;
            // Secure Delete
            Arrays.fill( rawBytes, (byte) 0 );
        } finally {
            keyLock.writeLock().unlock();
        }

    }

    /**
     * Checks to see if the VoltageKey was destroyed.
     */
    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Compares VoltageKey Object to another Object for content equality.
     */
    @Override
    public boolean equals( final Object obj ) {
        if ( this == obj ) { return true; }
        if ( !( obj instanceof VoltageKey ) ) { return false; }
        final VoltageKey that = (VoltageKey) obj;
        try {
            // The getters throw once either key is destroyed, and the catch turns that into false.
            // A destroyed key therefore equals only itself.
            return this.getCredentials().equals( that.getCredentials() ) && this.getIdentity().equals( that.getIdentity() )
                    && Arrays.equals( rawBytes, that.rawBytes );
        } catch ( final Exception e ) {
            // e.g. either key has been destroyed
            return false;
        }
    }

}
