package com.renralia.securedata.enterprise;

import com.renralia.securedata.enterprise.internal.domain.Domain;
import com.renralia.securedata.enterprise.internal.domain.DomainThread;
import com.renralia.securedata.enterprise.internal.telemetry.TelemetryAggregator;
import com.renralia.securedata.enterprise.internal.telemetry.TelemetryMonitor;
import com.renralia.securedata.enterprise.internal.telemetry.TelemetryShutdownTask;
import com.renralia.securedata.enterprise.internal.transport.ClientId;
import com.renralia.securedata.enterprise.internal.util.KerberosTicketGenerator;
import com.renralia.securedata.enterprise.internal.util.NotImplementedException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;
import com.renralia.securedata.enterprise.internal.util.TruststoreInitializer;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;
import com.renralia.securedata.enterprise.internal.util.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Representation of the library context.
 * It maintains all the state information, resources,
 * and threads required for the security library to operate.
 * Implemented as an immutable object with an internal mutable Domain object.
 */
public class LibraryContext
{
    /**
     * Class status variables
     */
    private static final Logger log = LoggerFactory.getLogger(LibraryContext.class.getName());

    /**
     * Parsed once when the class loads, from the running JVM's java.version property.
     */
    private static final SoftwareVersion JavaVersion = new SoftwareVersion(System.getProperty("java.version"),
                                                                                SoftwareVersion.versionStringType.java, true);
    private volatile boolean isTruststoreInit = false;
    /**
     * Instance status variables
     */
    private final Domain domain;
    private final Thread domainThread;   /* This thread runs the VE domain thread */
    private final ClientId libClientId;

    private volatile SSLContext sslContext;

    private volatile boolean cleanupFlag = false;

    private TelemetryShutdownTask shutdownHook = null;
    private TelemetryMonitor monitor = null;

    /**
     * Builder - for creating instances of LibraryContext.
     * <p/>
     * Users of the Java API will not be able to create LibraryContext objects directly, instead they will create them using
     * a builder object LibraryContext.Builder to define a LibraryContext instance.
     * A builder is used since LibraryContext is immutable, the builder holds all the
     * information until it is used to build a specific user instance of LibraryContext.
     * Use the Builder to set a policy to be used, by specifying an URL.
     * This will be used to obtain the Voltage Enterprise policy information.
     * <p/>
     * An example usage for setting builder attributes:
     *    LibraryContext.Builder libBuilder=new LibraryContext.Builder();
     *    libBuilder.setPolicyURL("https://<policy-server>:port?nocache");
     *    LibraryContext libCtx=libBuilder.build();
     */

    private Builder builder;

    public static class Builder
    {
        /**
         * Class status variables
         */
        private static final Logger log = LoggerFactory.getLogger(Builder.class.getName());

        /**
         * Instance status variables
         * Instances of LibraryContext.Builder are NOT immutable
         */
        private String  keyServerHost = null;

        private String  policyURL = null;       /* URL to VE AtRest Agent REST API */
        private String  policyFilePath = null;  /* Pathname to the VE AtRest policy file */

        private boolean memoryCacheIsEnabled = true;
        private String  fileCachePath = null;

        private String  trustStorePath = null;  /* Path to a Java type Trust Store to be used for Https AtRest RestAPI connection */

        private String  clientIdProductName = null;
        private String  clientIdProductVersion = null;
        private String  clientIdOSName = null;
        private String  clientIdOSVersion = null;
        private String  clientIdDeviceName = null;
        private String  clientIdDeviceVersion = null;

        private boolean shortFPEIsAllowed = false;
        private boolean nonHardwareRNGIsAllowed = false;

        private boolean diagSSLTrace = false;
        /**
         * Seconds; setNetworkTimeout keeps it within 1 to 300.
         */
        private int networkTimeout = 10; /* seconds */

        /**
         * LinkedHashMap keeps extensions in insertion order for toString and ClientId.
         */
        private Map<String, String> customExtensions = new LinkedHashMap<>();

        /* Internal settings without public setters */
        long flags = 0;
        String policyLocator = null;
        String storageDirectory = "";
        long charSet = 0;
        String storagePd = "";

        public Builder()
        {
        }
        /**
         * Use this constructor to copy an existing builder instance.
         *
         * @param that
         */
        public Builder(Builder that)
        {
            // Copies every field with a public setter; the internal settings below are left at
            // defaults.
            this.keyServerHost = that.keyServerHost;

            this.policyURL = that.policyURL;
            this.policyFilePath = that.policyFilePath;
            this.memoryCacheIsEnabled = that.memoryCacheIsEnabled;
            this.fileCachePath = that.fileCachePath;
            this.trustStorePath = that.trustStorePath;

            this.clientIdProductName = that.clientIdProductName;
            this.clientIdProductVersion = that.clientIdProductVersion;
            this.clientIdOSName = that.clientIdOSName;
            this.clientIdOSVersion = that.clientIdOSVersion;
            this.clientIdDeviceName = that.clientIdDeviceName;
            this.clientIdDeviceVersion = that.clientIdDeviceVersion;

            this.shortFPEIsAllowed = that.shortFPEIsAllowed;
            this.nonHardwareRNGIsAllowed = that.nonHardwareRNGIsAllowed;

            this.networkTimeout = that.networkTimeout;
            this.diagSSLTrace = that.diagSSLTrace;

            this.customExtensions.putAll(that.customExtensions);
        }


        /**
         * Set the URL value where the policy file is retrieved from.
         * This is in the form of an URL prefix.
         *
         * @param url - An http/https URL which points to the policy file location, which will be appended with relative path
         * @return Builder
         * @throws VeException thrown in the case of failure, to include invalid user parameters
         */
        public Builder setPolicyURL(String url) throws VeException
        {
            // TODO - validate that URL is given & exists if filePath isn't set. Need URL
            this.policyURL = url.trim();
            this.policyFilePath = null;
            return this;
        }
        protected String getPolicyURL() throws VeException { return this.policyURL; }
        protected String getPolicyFilePath() throws VeException { return this.policyFilePath; }
        protected String getKeyServerHost() { return this.keyServerHost; }

        /**
         * Set the host URL of the Voltage key server to communicate with.
         *
         * @param serverHost - This is the URL prefix of the server to use.
         * @return Builder
         * @throws VeException thrown in the case of failure, to include invalid user parameters
         */
        public Builder setKeyServerHost(String serverHost) throws VeException
        {
            Util.ensureNotNullOrEmpty(serverHost, "serverHost");
            // TODO - validate that URL is given & exists if filePath isn't set. Need URL
            this.keyServerHost = serverHost.trim();
            return this;
        }

        /**
         * Set the path to the Voltage Security policy file to be used.
         *
         * @param path - This is the path of the policy file to use, being full path filename, or a relative path
         * @return Builder
         * @throws VeException thrown in the case of failure, to include invalid user parameters
         */
        public Builder setPolicyFilePath(String path) throws VeException
        {
            // A null path throws NullPointerException from trim(). Setting a file path clears any
            // policy URL.
            this.policyFilePath = path.trim();
            this.policyURL = null;
            return this;
        }

        /**
         * Enable Memory mode cache to be used.
         * Disabling the memory cache is not supported.
         *
         * @param boolValue - Value of true results in using memory mode cache.
         *
         * @return Builder
         * @throws VeException thrown in the case of failure, to include invalid user parameters
         */
        public Builder enableMemoryCache(boolean boolValue) throws VeException
        {
            // Only true is accepted; false always throws, so the memory cache stays enabled.
            if (!boolValue)
            {
                throw new VeException("Disabling memory cache is not supported at this time.",
                                              new NotImplementedException("Disable memory cache"));
            }

            this.memoryCacheIsEnabled = true;        // The value of boolValue is ignored

            return this;
        }

        /**
         * Set the path to the directory containing the file type cache to be used.
         * File caching is not implemented; this always throws.
         *
         * @param path - This is the path to the file cache, being full path filename, or a relative path.
         *
         * @return Builder
         * @throws VeException always, as file caching is not implemented
         */
        public Builder setFileCachePath(String path) throws VeException
        {
            throw new VeException("File caching is not implemented at this time.", new NotImplementedException("File caching"));

        }

        /**
         * Set the path to the Trust Store to be used for Java clients.
         *
         * @param path - This is the path to the Trust Store, being full path filename, or a relative path.
         * @return Builder
         * @throws VeException thrown in the case of failure, to include invalid user parameters
         */
        public Builder setTrustStorePath(String path) throws VeException
        {
            // A null path throws NullPointerException from trim(); an empty or all-blank path
            // selects the JVM default trust store.
            trustStorePath = path.trim();
            return this;
        }

        /**
         * Set the client ID values for the Voltage "Device" portion for real-time auditing.
         *
         * @param name is the value for the device portion client ID.
         * @param version is the optional value for the device portion client ID (example: version of app executing).
         * @return Builder
         * @throws VeException thrown in the case of failure, to include invalid user parameters
         */
        public Builder setClientIdDevice(String name, String version) throws VeException
        {
            // Name is rejected here when null or empty, so only version can reach the
            // null-to-empty conversion below.
            Util.ensureNotNullOrEmpty(name, "name");

            // Validate the individual value strings, all of which have their character & UTF8 constraints and max length...
            // They are null or empty allowed for simple fields
            ClientId.validateFieldLength(name, "device");
            ClientId.validateFieldLength(version, "device");

            // Test for invalid utf8 & other BMP characters
            ClientId.validateFieldString(name, "device");
            ClientId.validateFieldString(version, "device");

            // Trim whitespace
            name = (name == null) ? "" : name.trim();
            version = (version == null) ? "" : version.trim();

            this.clientIdDeviceName = name;
            this.clientIdDeviceVersion = version;

            return this;
        }

        /**
         * Set the client ID values for the Voltage "OS" portion for real-time auditing.
         *
         * @param name is the value for the OS portion client ID.
         * @param version is the optional value for the OS portion client ID (example: version of OS).
         * @return Builder
         * @throws VeException thrown in the case of failure, to include invalid user parameters
         */
        public Builder setClientIdOS(String name, String version) throws VeException
        {
            // Same order as setClientIdDevice: non-empty name check, length, characters, then
            // trim.
            Util.ensureNotNullOrEmpty(name, "name");

            // Validate the individual value strings, all of which have their character & UTF8 constraints and max length...
            // They are null or empty allowed for simple fields
            ClientId.validateFieldLength(name, "OS");
            ClientId.validateFieldLength(version, "OS");

            // Test for invalid utf8 & other BMP characters
            ClientId.validateFieldString(name, "OS");
            ClientId.validateFieldString(version, "OS");

            // Trim whitespace
            name = (name == null) ? "" : name.trim();
            version = (version == null) ? "" : version.trim();

            this.clientIdOSName = name;
            this.clientIdOSVersion = version;

            return this;
        }

        /**
         * Set the client ID values for the Voltage "application" portion for real-time auditing.
         *
         * @param name is the value for the application portion client ID.
         * @param version is the optional value for the application portion client ID (example: version of app executing).
         * @return Builder
         * @throws VeException thrown in the case of failure, to include invalid user parameters
         */
        public Builder setClientIdProduct(String name, String version) throws VeException
        {
            // Same order as setClientIdDevice, but with the product character rules.
            Util.ensureNotNullOrEmpty(name, "name");

            // Validate the individual value strings, all of which have their character & UTF8 constraints and max length...
            // name requires non-empty, version is null or empty allowed for simple fields
            ClientId.validateFieldLength(name, "product");
            ClientId.validateFieldLength(version, "product");

            // Test for invalid utf8 & other non-printable characters
            ClientId.validateProductFieldString(name);
            ClientId.validateProductFieldString(version);

            // Trim whitespace
            name = (name == null) ? "" : name.trim();
            version = (version == null) ? "" : version.trim();

            this.clientIdProductName = name;
            this.clientIdProductVersion = version;

            return this;
        }

        /**
         * Add additional client ID value to the set of client ID values for real-time auditing  with a custom or proprietary label.
         *
         * @param name is the value for the custom status field label for the client ID.
         * @param value is the optional value for the status field of the client ID.
         * @return Builder
         */
        public Builder addClientIdExtension(String name, String value)
        {
            // Best effort for now... if this needs to be enforced, validate the name and value parms
            customExtensions.put(name,value);

            return this;
        }

        /**
         * Set the allow short Format Preserving Encryption mode flag,
         *  which allows short input/output values for Format Preserving Encryption (FPE).
         *  Setting of this flag to true is not recommended and should only be used with a full understanding of the implications.
         *
         * @param boolValue value of true results in allowing short FPE operation.
         * @return Builder
         * @throws VeException thrown in the case of failure, to include invalid user parameters
         */
        public Builder allowShortFPE(boolean boolValue) throws VeException
        {
            this.shortFPEIsAllowed = boolValue;
            return this;
        }

        /**
         * Set the allow non-hardware level Random Number generation mode flag,
         * which allows operation on systems where a hardware level RNG is not available or can not be detected.
         *
         * @param boolValue
         * @return Builder
         * @throws VeException thrown in the case of failure, to include invalid user parameters
         */
        public Builder allowNonHardwareRNG(boolean boolValue) throws VeException
        {
            this.nonHardwareRNGIsAllowed = boolValue;
            return this;
        }

        /**
         * Set the network traffic timeout value in seconds.
         *
         * @param timeOut - This is the timout value to be used for network messages. Valid range is 1 to 300 (seconds).
         * @return Builder
         * @throws VeException
         */
        public Builder setNetworkTimeout(int timeOut) throws VeException
        {
            // Inclusive range: 1 and 300 are accepted; the default is 10.
            if (timeOut < 1 || timeOut > 300)
            {
                throw new VeException("An invalid value was specified for network timeout;"
                         + " valid range is 1 to 300 (seconds).");
            }

            networkTimeout = timeOut;

            return this;
        }


        /**
         * Set the flag to enable diagnostics on SSL network calls.
         * This is not supported.
         * @param boolValue value to enable (true) or disable (false) SSL diagnostics
         * @return Builder
         * @throws VeException always, as SSL diagnostics are not implemented
         */
        public Builder setDiagSSLTrace(boolean boolValue) throws VeException
        {
            throw new VeException("SSL Diagnostic is not implemented at this time",
                           new NotImplementedException("setDiagSSLTrace()"));
        }


        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();

            sb.append("keyServerHost           = ");
            sb.append(this.keyServerHost);
            sb.append("\n");
            sb.append("policyURL               = ");
            sb.append(this.policyURL);
            sb.append("\n");
            sb.append("policyFilePath          = ");
            sb.append(this.policyFilePath);
            sb.append("\n");
            sb.append("memoryCacheIsEnabled    = ");
            sb.append(this.memoryCacheIsEnabled);
            sb.append("\n");
            sb.append("fileCachePath           = ");
            sb.append(this.fileCachePath);
            sb.append("\n");
            sb.append("trustStorePath          = ");
            sb.append(this.trustStorePath);
            sb.append("\n");
            sb.append("clientIdDeviceName      = ");
            sb.append(this.clientIdDeviceName);
            sb.append("\n");
            sb.append("clientIdDeviceVersion   = ");
            sb.append(this.clientIdDeviceVersion);
            sb.append("\n");
            sb.append("clientIdOSName          = ");
            sb.append(this.clientIdOSName);
            sb.append("\n");
            sb.append("clientIdOSVersion       = ");
            sb.append(this.clientIdOSVersion);
            sb.append("\n");
            sb.append("clientIdProductName     = ");
            sb.append(this.clientIdProductName);
            sb.append("\n");
            sb.append("clientIdProductVersion  = ");
            sb.append(this.clientIdProductVersion);
            sb.append("\n");
            sb.append("shortFPEIsAllowed       = ");
            sb.append(this.shortFPEIsAllowed);
            sb.append("\n");
            sb.append("nonHardwareRNGIsAllowed = ");
            sb.append(this.nonHardwareRNGIsAllowed);
            sb.append("\n");
            sb.append("networkTimeout          = ");
            sb.append(this.networkTimeout);
            sb.append("\n");
            sb.append("diagSSLTrace            = ");
            sb.append(this.diagSSLTrace);
            sb.append("\n");
            // Extensions print in insertion order after the fixed fields.
            for (Map.Entry<String, String> extension : this.customExtensions.entrySet()) {
                sb.append("custom extension: '" + extension.getKey() + "'    = ");
                sb.append(extension.getValue());
                sb.append("\n");
            }

            return sb.toString();
        }

        /**
         * Build a LibraryContext object and return a reference.
         * Building a LibraryContext uses the current state of the builder.
         *
         * @return LibraryContext
         * @throws VeException thrown in the case of a failure when building the object
         */
        public LibraryContext build() throws VeException
        {
            try
            {
              // With unlimited-strength cryptography the JCE reports Integer.MAX_VALUE for AES;
              // any smaller limit means restricted policy and the build is refused.
              if (Cipher.getMaxAllowedKeyLength("AES") < Integer.MAX_VALUE)
              {
                log.error("Unlimited Key length not enabled for Java");
                // A plain Exception is used so the generic catch below wraps it in a VeException.
                throw new Exception("Failed to instantiate LibraryContext object.");
              }
              if (JavaVersion.compareTo(1,8,0,0) < 0)
              {
                log.error("Current Java version {} unsupported, must be Version 8 or above.", JavaVersion.toString());
                throw new UnsupportedOperationException("Java version 8 or above required");
              }
              else if (JavaVersion.compareTo(1,8,0,151) < 0)
              {
                log.warn("Kerberos support not available in current Java: {}", JavaVersion.toString());
              }

              ClientId clientId = new ClientId(clientIdProductName, clientIdProductVersion,
               clientIdDeviceName, clientIdDeviceVersion,
               clientIdOSName, clientIdOSVersion,
               customExtensions);
              return new LibraryContext(this, clientId);
            }
            catch (VeException ve) { throw ve; }
            catch (Exception e)
            {
                log.error("Failed to build LibraryContext: {}", e);
                throw new VeException("Failed to instantiate LibraryContext object.", e);
            }
        }

        @Override
        public boolean equals(Object obj)
        {
          if (this == obj)
          {
            return true;
          }
          if (!(obj instanceof Builder))
          {
            return false;
          }
          Builder that = (Builder) obj;
          // customExtensions uses Map.equals, which ignores insertion order; flags, policyLocator,
          // storageDirectory, charSet and storagePd take no part in equality.
          return
              this.memoryCacheIsEnabled == that.memoryCacheIsEnabled &&
              this.shortFPEIsAllowed == that.shortFPEIsAllowed &&
              this.diagSSLTrace == that.diagSSLTrace &&
              this.nonHardwareRNGIsAllowed == that.nonHardwareRNGIsAllowed &&
              java.util.Objects.equals(this.clientIdDeviceName, that.clientIdDeviceName) &&
              java.util.Objects.equals(this.clientIdDeviceVersion, that.clientIdDeviceVersion) &&
              java.util.Objects.equals(this.clientIdOSName, that.clientIdOSName) &&
              java.util.Objects.equals(this.clientIdOSVersion, that.clientIdOSVersion) &&
              java.util.Objects.equals(this.clientIdProductName, that.clientIdProductName) &&
              java.util.Objects.equals(this.clientIdProductVersion, that.clientIdProductVersion) &&
              java.util.Objects.equals(this.fileCachePath, that.fileCachePath) &&
              java.util.Objects.equals(this.policyFilePath, that.policyFilePath) &&
              java.util.Objects.equals(this.keyServerHost, that.keyServerHost) &&
              this.networkTimeout == that.networkTimeout &&
              java.util.Objects.equals(this.trustStorePath, that.trustStorePath) &&
              this.customExtensions.equals(that.customExtensions) &&
              java.util.Objects.equals(this.policyURL, that.policyURL);
        }

        @Override
        public int hashCode()
        {
            // Uses the same fields as equals; the map's hashCode is a sum over entries, so
            // insertion order does not change it either. Overflow just wraps around.
            int hash = 0;

            hash = hash * 33 + (this.policyURL == null ? 0 : this.policyURL.hashCode());
            hash = hash * 33 + (this.policyFilePath == null ? 0 : this.policyFilePath.hashCode());
            hash = hash * 33 + (this.keyServerHost == null ? 0 : this.keyServerHost.hashCode());
            hash = hash * 33 + (this.memoryCacheIsEnabled ? 1 : 0);
            hash = hash * 33 + (this.diagSSLTrace ? 1 : 0);
            hash = hash * 33 + this.networkTimeout;
            hash = hash * 33 + (this.fileCachePath == null ? 0 : this.fileCachePath.hashCode());
            hash = hash * 33 + (this.clientIdDeviceName == null ? 0 : this.clientIdDeviceName.hashCode());
            hash = hash * 33 + (this.clientIdDeviceVersion == null ? 0 : this.clientIdDeviceVersion.hashCode());
            hash = hash * 33 + (this.clientIdOSName == null ? 0 : this.clientIdOSName.hashCode());
            hash = hash * 33 + (this.clientIdOSVersion == null ? 0 : this.clientIdOSVersion.hashCode());
            hash = hash * 33 + (this.clientIdProductName == null ? 0 : this.clientIdProductName.hashCode());
            hash = hash * 33 + (this.clientIdProductVersion == null ? 0 : this.clientIdProductVersion.hashCode());
            hash = hash * 33 + (this.trustStorePath == null ? 0 : this.trustStorePath.hashCode());
            hash = hash * 33 + (this.shortFPEIsAllowed ? 1 : 0);
            hash = hash * 33 + (this.nonHardwareRNGIsAllowed ? 1 : 0);
            hash = hash * 33 + this.customExtensions.hashCode();
            return hash;
        }
    }

    /**
     * Builds sslContext at most once per instance; synchronized so the constructor and
     * getAuthenticationToken cannot initialize it twice at the same time.
     */
    private synchronized void initVoltageTruststore() throws VeException
    {
        boolean isDirectory = true;
        String storePath;

        if (this.isTruststoreInit) { return; }
        // Without a trustStore path, the certificates in the java default truststore are used
        if ((builder.trustStorePath == null) || (builder.trustStorePath.length() < 1))
        {
          log.warn("initVoltageTruststore(): No trustStore path provided, using the java default trust store");
          isTruststoreInit = true;
          try
          {
            sslContext = TruststoreInitializer.initTrustStore(null, TruststoreInitializer.ProtocolType.TLSv12);
            return;
          }
          catch (GeneralSecurityException e) {
            throw new VeException("Unable to initialize SSL.", e);
          } catch (IOException e) {
            throw new VeException("Unable to initialize SSL.", e);
          } catch (InvalidPathException e) {
            throw new VeException("Unable to initialize SSL.", e);
          }

        }
        try
        {
            // see if this is a prefixed path type
            if (builder.trustStorePath.startsWith("file:"))
            {
                 storePath = builder.trustStorePath.substring(builder.trustStorePath.indexOf("file:") + "file:".length());
                 isDirectory = false;
            }
            else if (builder.trustStorePath.startsWith("dir:"))
            {
                storePath =  builder.trustStorePath.substring(builder.trustStorePath.indexOf("dir:") + "dir:".length());
                isDirectory = true;
            }
            // no prefix, check whether the path is a directory or a file
            else
            {
                storePath = builder.trustStorePath;
                File p = new File(storePath);
                if (p.isDirectory()) {isDirectory = true;}
                if (p.isFile()) {isDirectory = false;}
            }


          if (isDirectory == true)
          {
            sslContext = TruststoreInitializer.initTrustStoreFromPath(storePath);
          }
          else
          {
            // The bytes are decoded with the platform default charset before being parsed as
            // certificate text.
            String certInfo = new String(Files.readAllBytes(Paths.get(storePath)));
            sslContext = TruststoreInitializer.initTrustStoreFromText(certInfo);
          }

          // Set only after a successful load, so a failure in this block leaves the flag false and
          // a later call tries again.
          isTruststoreInit = true;
        }
        catch (GeneralSecurityException e) {
            throw new VeException("Failed to initialize Java trustStore.", e);
        } catch (IOException e) {
            throw new VeException("Failed to initialize Java trustStore.", e);
        } catch (InvalidPathException e) {
            throw new VeException("Failed to initialize Java trustStore.", e);
        }
    }

    /**
     * Public methods for LibraryContext
     */

    /**
     * Get the Voltage Enterprise Application Security Library version.
     *
     * @return Version.
     */
    public static String getVersion()
    {
        return ClientId.getApiVersion();
    }

    public String getTrustStorePath()
    {
      return this.builder.trustStorePath;
    }

    /**
     * Get the current Voltage Enterprise Application Security Library version as a integer number.
     *
     * @return Version number.
     */
    public static int getVersionNumber()
    {
        return ClientId.getApiVersionNumber();
    }


    /**
     * Delete this LibraryContext and free associated resources, such as the telemetry timer and shutdown hook.
     */
    public synchronized void delete() {

        try {
            // Logs whichever policy source is set, file path first.
            log.debug("libCtx delete() for: '" +
                (builder.getPolicyFilePath() != null ? builder.getPolicyFilePath() : builder.getPolicyURL()) + "' - release resources");
        } catch (VeException ex) {
            log.error("libCtx delete() unable to get policy info for libCtx");
        }

        if(shutdownHook != null) {
            Boolean result = false;

            try {
                // Returns false when the hook was not registered; throws IllegalStateException
                // once the JVM has begun shutting down.
                result = Runtime.getRuntime().removeShutdownHook(shutdownHook);
            } catch (IllegalStateException ex) {
                log.info("delete() - shutdown hook already shutting down...");
            } catch (SecurityException ex) {
                log.info("delete() - security manager prevents removal of shutdown hooks");
            }

            log.debug("delete() - removeShutdownHook() returned: {}", result);
        }

        // cleanupFlag makes the SHUTDOWN submission and timer stop happen once; it is already true
        // when telemetry was disabled at construction, which is when monitor is null.
        if (!cleanupFlag) {
            TelemetryAggregator telm = getDomain().getTelemetryAggregator();
            if(telm.isEnabled()) {
                try {
                    telm.submitTelemetry("SHUTDOWN", false);
                } catch (VeInternalException ex) {
                    log.error("Failed to submit Telemetry data: " + ex.getMessage());
                }
            }
            monitor.stopTelemetryTimer();
            cleanupFlag = true;
        }

        // Clearing the hook makes a repeated delete() skip removal.
        this.shutdownHook = null;
    }

    @Override
    public String toString()
    {
        return builder.toString();
    }

    public Domain getDomain()
    {
        return this.domain;
    }

    Builder getBuilder()
    {
      return this.builder;
    }


    /**
     * Private constructor.
     * Only instantiated from the builder object.
     *
     * @param b
     */


    private LibraryContext(Builder b, ClientId clientId) throws VeException
    {
        try
        {
            // The caller's builder is copied, so later changes to it do not affect this context;
            // the internal settings without public setters are not copied and keep their defaults.
            this.builder = new Builder(b);
            this.libClientId = clientId;

            boolean policyIsFile;
            // A non-blank policy file path wins; otherwise the URL is used, and it may be null.
            // The setters clear each other, so at most one is normally set.
            if (this.builder.policyFilePath != null && !this.builder.policyFilePath.isBlank()) {
                policyIsFile = true;
            } else {
                policyIsFile = false;
            }
            // Initialize the sslContext
            this.initVoltageTruststore();

            // Construct the domain for this library context.
            domain = new Domain(this,
                                this.sslContext,
                                 (policyIsFile ? this.builder.policyFilePath : this.builder.policyURL),
                                 this.builder.keyServerHost,
                                 policyIsFile,
                                 this.builder.fileCachePath,
                                 this.builder.shortFPEIsAllowed,
                                 clientId,
                                 this.builder.networkTimeout);

            // Create the domain thread for background tasks and maintenance.
            domainThread = new Thread(new DomainThread(domain, 75, 120));
            // Daemon, so this thread never keeps the JVM alive on its own.
            domainThread.setDaemon(true);
            domainThread.start();

            // The monitor exists only when telemetry is enabled; otherwise cleanupFlag is set so
            // delete() never touches the null monitor.
            if (this.getDomain().isTelemetryEnabled()) {
                monitor = new TelemetryMonitor(this);
                monitor.startTelemetryTimer();

                // The shutdown hook is registered only when the aggregator is enabled too, so
                // telemetry can start without a hook.
                if (domain.getTelemetryAggregator().isEnabled()) {
                    log.debug("LibraryContext() - adding shutdownHook");
                    shutdownHook = new TelemetryShutdownTask(this);
                    Runtime.getRuntime().addShutdownHook(shutdownHook);
                }
            } else {
                cleanupFlag=true;
                shutdownHook = null;
            }
        }
        catch (VeInternalException e)
        {
            throw new VeException("Unable to build Library context", e);
        }
    }

    /**
     * Factory methods to create builders from this LibraryContext
     */

    /**
     * This is the factory method for creating FPEBuilder instances.
     * @param format - The name of the FPE format that will be used to build the FPE instance.
     * @return FPE.Builder builder builds an FPE class instance.
     * @throws VeException
     */
    public FPE.Builder getFPEBuilder(String format) throws VeException
    {
        // A null or empty format is rejected; a surrounding-whitespace format is trimmed.
        Util.ensureNotNullOrEmpty(format, "format");
        return new FPE.Builder(this, format.trim());
    }

    /**
     * This is the factory method for creating FPEBuilder instances.
     * Used to build a default FPE instance.
     *
     * @return FPE.Builder builder instances to build a FPE.
     * @throws VeException
     */
    public FPE.Builder getFPEBuilder() throws VeException
    {
        // A null format asks FPE.Builder for the default format.
        return new FPE.Builder(this, null);
    }

    /**
     * This is the factory method for creating AESBuilder instances.
     * @return AES.Builder builder instances to build an AES.
     * @throws VeException
     */
    public AES.Builder getAESBuilder() throws VeException
    {
        return new AES.Builder(this);
    }


    // METHODS FROM UTILITY CLASS
    public byte[] getDigestMD5(byte[] input )
            throws VeException
    {
        try {
            return common.getDigestMD5(input);
        } catch (VeInternalException vie) {
            throw new VeException(vie);
        }
    }

    public byte[] getDigestSHA1(byte[] input )
            throws VeException
    {
        try {
            return common.getDigestSHA1(input);
        } catch (VeInternalException vie) {
            throw new VeException(vie);
        }
    }

    public byte[] getDigestSHA224(byte[] input )
            throws VeException
    {
        try {
            return common.getDigestSHA224(input);
        } catch (VeInternalException vie) {
            throw new VeException(vie);
        }
    }

    public byte[] getDigestSHA256(byte[] input )
            throws VeException
    {
        try {
            return common.getDigestSHA256(input);
        } catch (VeInternalException vie) {
            throw new VeException(vie);
        }
    }

    public byte[] getDigestSHA384(byte[] input )
            throws VeException
    {
        try {
            return common.getDigestSHA384(input);
        } catch (VeInternalException vie) {
            throw new VeException(vie);
        }
    }

    public byte[] getDigestSHA512(byte[] input )
            throws VeException
    {
        try {
            return common.getDigestSHA512(input);
        } catch (VeInternalException vie) {
            throw new VeException(vie);
        }
    }

    public String base64Encode(byte[] dataToEncode, boolean wrapLines)
        throws VeException
    {
      if(dataToEncode == null) {
          log.error("base64Encode failed: NULL input");
        throw new VeException("Parameter value cannot be null: dataToEncode");
      }
      // An empty array returns "" without calling the encoder.
      if(dataToEncode.length == 0) {
          return "";
      }

      return common.base64encode( dataToEncode );
    }

    public byte[] base64Decode(String dataToDecode, boolean ignoreInvalidChars)
        throws VeException
    {
      if(dataToDecode == null) {
          log.error("base64Decode failed: NULL input");
        throw new VeException("Parameter value cannot be null: dataToDecode");
      }
      // An empty string returns a zero-length byte array without calling the decoder.
      if(dataToDecode.length() == 0) {
          return dataToDecode.getBytes();
      }

      return common.base64decode( dataToDecode );
    }

    // END METHODS FROM UTILITY CLASS

    /**
     * Obtain the authentication token from a session ticket from a Kerberos authenticated user.
     * The client user is assumed to be logged into an active Kerberos realm session with valid credentials.
     *
     * @return String containing the session authentication token
     * @throws VeException
     */
    public String getAuthenticationToken() throws VeException {

        try {
            // Kerberos needs at least (1,8,0,151); the UnsupportedOperationException is caught
            // below and rewrapped as a VeException.
            if (JavaVersion.compareTo(1,8,0,151) < 0) {
               log.error("getAuthenticationToken failed: Java version not supported for Kerberos");
               throw new UnsupportedOperationException("Kerberos authentication is only supported for Java 8 (Update 151 or higher).");
            }

            // A no-op when the constructor already initialized the trust store.
            this.initVoltageTruststore();

            // Get the host name and construct KerberosTicketGenerator

            String hostName = Util.getHostName(builder.getPolicyURL());
            String kerbTicket = KerberosTicketGenerator.buildTicket(hostName);

            return KerberosTicketGenerator.getToken(this.getDomain().getTransportCtx(), kerbTicket);

        } catch (VeException ex) {
            log.error("getAuthenticationToken failed: {}", ex.getMessage());
            throw ex;
        } catch (UnsupportedOperationException ex) {
            log.error("getAuthenticationToken failed: {}", ex.getMessage());
            throw new VeException("Kerberos authentication is only supported for Java 8 (Update 151 or higher).", ex);
        } catch (Exception ex) {
            log.error("getAuthenticationToken failed: {}", ex.getMessage());
            throw new VeException("Failed to obtain Kerberos authentication ticket.", ex);
        }

    }

    /**
     * keyWarmerAddFPE
     * Not implemented at this time; always throws.
     *
     * @param builder Is FPE builder containing a policy to add to the "warmer" list.
     * @throws VeException
     */
    public void keyWarmerAddFPE(FPE.Builder builder) throws VeException
    {
        log.error("keyWarmerAddFPE(): Is not implemented at this time");
        throw new VeException("This function is not supported at this time",
                new NotImplementedException("keyWarmerAddFPE()"));
    }

    /**
     * keyWarmerStart
     * Not implemented at this time; always throws.
     *
     * @throws VeException
     */
    public void keyWarmerStart() throws VeException
    {
        log.error("keyWarmerStart(): Is not implemented at this time");
        throw new VeException("This function is not supported at this time",
                new NotImplementedException("keyWarmerStart()"));
    }

    /**
     * reloadClientPolicy
     * Not implemented at this time; always throws.
     * @throws VeException
     */
    public void reloadClientPolicy() throws VeException
    {
        log.error("reloadClientPolicy(): Is not implemented at this time");
        throw new VeException("This function is not supported at this time",
                new NotImplementedException("reLoadClientPolicy()"));
    }

    /**
     * Get a SecureFileExecutor instance for securing the file contents.
     * Not implemented at this time; always throws.
     * @param inPath is the path to the file to be secured.
     * @return SecureFileExecutor instance
     * @throws VeException always, as this is not implemented
     */
    public SecureFileExecutor getSecureFileExecutor(String inPath) throws VeException
    {
        log.error("getSecureFileExecutor(): Is not implemented at this time");
        throw new VeException("This function is not supported at this time",
                new NotImplementedException("getSecureFileExecutor()"));
    }

    /**
     * getPolicyXML
     * Not implemented at this time; always throws.
     * @return String
     * @throws VeException
     */
    protected String getPolicyXML() throws VeException
    {
        log.error("getPolicyXML(): Is not implemented at this time");
        throw new VeException("This function is not supported at this time",
                new NotImplementedException("getPolicyXML()"));
    }


    /**
     * Disable the key re-authentication functionality.
     * Not implemented at this time; only logs an error.
     */
    public static void disableKeyReAuthentication()
    {
        log.error("getPolicyXML(): Is not implemented at this time");
    }
    /**
     * END Public methods for LibraryContext
     */

}
