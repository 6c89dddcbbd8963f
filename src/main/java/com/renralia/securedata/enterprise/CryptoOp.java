package com.renralia.securedata.enterprise;

import com.renralia.securedata.enterprise.internal.identity.ApplicationIdentity;
import com.renralia.securedata.enterprise.internal.transport.auth.ClientCertCredentials;
import com.renralia.securedata.enterprise.internal.transport.auth.Credentials;
import com.renralia.securedata.enterprise.internal.transport.auth.KerberosTokenCredentials;
import com.renralia.securedata.enterprise.internal.transport.auth.SharedSecretCredentials;
import com.renralia.securedata.enterprise.internal.transport.auth.UsernamePasswordCredentials;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;

import java.nio.charset.StandardCharsets;

abstract class CryptoOp {

    protected volatile Builder builder;

    /**
     * Constructs a crypto operations object from a builder.
     * 
     * @param builder builder
     */
    CryptoOp(Builder builder) {
        // The builder is cloned so setter calls the caller makes on its own builder afterwards do
        // not change this object.
        this.builder = (Builder)builder.clone();
    }
    
    /**
     * Constructs a null crypto operations object.
     */
    CryptoOp() { }
    
    /**
     * Returns a description of this crypto operations object.
     * @return description
     */
    @Override
    public String toString() { return builder.toString(); }
    
    /**
     * Internal builder for crypto operations objects.
     */
    static class Builder {

        /**
         * Library context.
         */
        LibraryContext library;

        /**
         * Authentication credentials.
         */
        Credentials credentials;

        /**
         * Application identity.
         */
        ApplicationIdentity.Builder idBuilder;

        /**
         * Creates a crypto operations builder.
         * @param library libraryContext context
         * @throws VeException
         */
        Builder(LibraryContext library) throws VeException {
            this.library = library;
            // A fresh identity builder keeps idBuilder non-null; the copy constructor and toString
            // call methods on it without a check.
            this.idBuilder = new ApplicationIdentity.Builder();
        }

        /**
         * Copy constructor to create a deep copy.
         * @param that builder to copy
         */
        Builder(Builder that) {
            // The copy shares the credentials object with the original but gets its own identity
            // builder. Identity changes stay local to one copy, while destroying the credentials
            // through either copy affects both.
            this.library = that.library;
            this.credentials = that.credentials;
            this.idBuilder = that.idBuilder.clone();
        }

        /**
         * Returns a clone of this object.
         * 
         * @return clone
         */
        @Override
        protected Object clone() { return new Builder(this); }

        /**
         * Returns a clone of this object, with new {@link Credentials}.
         * 
         * @return clone
         * @throws VeException
         */
        protected Object cloneWithNewCredentials(Credentials newCredentials) throws VeException {
            // The field is set directly: setCredentials would destroy the credentials the copy
            // shares with this builder.
            Builder copy = new Builder(this);
            copy.credentials = newCredentials;
            return copy;
        }
        
        // Setters.

        Builder setCredentials(Credentials credentials) {
            // The replaced credentials are destroyed unless they equal the new ones, so setting
            // the same credentials again does not wipe them.
            if (this.credentials != null && !credentials.equals(this.credentials)) { this.credentials.destroy(); }
            this.credentials = credentials;
            return this;
        }
        // Shared secret with passed string.
        Builder setSharedSecret(String sharedSecret) throws VeException {
            // A null string stays null rather than failing here; a non-null string is encoded as
            // UTF-8, as in the other string overloads.
            return setSharedSecret(sharedSecret==null ? null : sharedSecret.getBytes(StandardCharsets.UTF_8));
        }

        // Shared secret.
        Builder setSharedSecret(byte[] sharedSecret) throws VeException {
            // Failures from the credentials constructor reach callers as a VeException wrapping
            // the internal exception.
            try {
                setCredentials(new SharedSecretCredentials(sharedSecret));
                return this;
            } catch (VeInternalException ex) { throw new VeException(ex); }
        }

        // username/password with passed string.
        Builder setUsernamePassword(String username, String password) throws VeException {
            return setUsernamePassword(username,
                                       password==null ? null : password.getBytes(StandardCharsets.UTF_8));
        }

        // username/password.
        Builder setUsernamePassword(String username, byte[] password) throws VeException {
            try {
                setCredentials(new UsernamePasswordCredentials(username, password));
                return this;
            } catch (VeInternalException ex) { throw new VeException(ex); }
        }

        // Kerberos authentication token.
        Builder setAuthenticationToken(String authenticationToken) throws VeException {
            try {
                setCredentials(new KerberosTokenCredentials(authenticationToken));
                return this;
            } catch (VeInternalException ex) { throw new VeException(ex); }
        }

        // Client certificate with passed string.
        Builder setClientCertificate(String clientCertificatePath,
                String clientCertificatePassword) throws VeException {
            return setClientCertificate(clientCertificatePath,
                    clientCertificatePassword==null ? null : clientCertificatePassword.getBytes(StandardCharsets.UTF_8));
        }
    
        // Client certificate.
        Builder setClientCertificate(String clientCertificatePath,
                byte[] clientCertificatePassword) throws VeException {
            try {
                setCredentials(new ClientCertCredentials(clientCertificatePath, clientCertificatePassword));
                return this;
            } catch (VeInternalException ex) { throw new VeException(ex); }
        }

        Builder setIdentity(String identity) throws VeException {
            try {
                // Replaces the whole identity builder, so any earlier identity settings are
                // dropped.
                this.idBuilder = new ApplicationIdentity.Builder(identity);
                return this;
            } catch (VeInternalException vie) {
                throw new VeException(vie);
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("identity                  = ").append(idBuilder.toString()).append("\n");
            sb.append("credential                = ").append(credentials);
            return sb.toString();
        }

        /**
         * Validate parameters 
         * @throws VeException
         */
        void validate() throws VeException {
            // Credentials are the only required setting checked here; missing ones give
            // ERROR_NULL_ARG.
            if (credentials == null) {
                throw new VeException("Missing authentication credentials.", ErrorCodes.ERROR_NULL_ARG);
            }
        }
        
    }
}
