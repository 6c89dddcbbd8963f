package com.renralia.securedata.enterprise.internal.policy;

import com.renralia.securedata.enterprise.internal.policy.parse.PolicyParamsBuilder;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Core parameters which the Policy maintains, it represents the
 * tags in the policy file related to core client behavior.
 */
public class PolicyParams
{
    /** The logger */
    private static final Logger log = LoggerFactory.getLogger( PolicyParams.class.getName() );

    // the policy definiting the behavior
    private Policy policy;

    // max version, could be unspecified
    private SoftwareVersion maxVersion;

    // clientPolicyVersion
    private String clientPolicyVersionStr;

    // the servers name
    private String serverName;

    // the servers version number
    private SoftwareVersion serverVersion;

    // the District/Policy's name
    private String districtDomainName;

    // This set's the client contract with the server when asking to
    // re-download the policy.
    private int policyRefreshIntervalSecs;

    // As a client, I am going to throw out the cached policy
    // when I reach this interval.
    private int policyHardExpirationSecs;

    // This is the interval from the server asking for the
    // client to re-auth.
    private int keyRefreshReauthIntervalSecs;

    // At the time of re-auth, how long the client holds on to cached data
    private int keyRefreshHardExpirationSecs;

    // Decryption settings value
    private int decryptionSettingsValue;

    // The key purge time
    private int keyPurgeTime;

    // Password caching setting
    private int passwordCaching;

    // Negative parameter refresh rate
    private int paramRefreshRateNegative;

    // Positive parameter refresh rate
    private int paramRefreshRatePositive;

    // The client's name
    private String clientName;

    // SDA
    private int sendZDR;
    private String defaultZDM;
    private String zdrTemplate;
    private String zdr2Template;
    private String encryptionRules;
    private int secureConversations;
    private int signerKeyPrefetch;
    private String defaultDistrict;
    private String hotMailSupport;
    private String yahooSupport;
    private String localDomains;
    private String localPolicyLocked;
    private String messageFooter;
    private String messageFooterGlobal;
    private String messageHeaderInternalAndProvisioned;
    private String messageHeaderInternal;
    private String messageHeaderProvisioned;
    private String msgBodyTemplate;
    private String oWASupport;
    private String oWAURL;
    private String parameterAggressiveDistricts;
    private String provisionedUserDistrict;
    private String provisionedUserList;
    private int sendUniversalReader;
    private int squirrelSupport;
    private String squirrelURL;
    private int strictParameterChecking;
    private String trustedDistricts;
    private String userWhiteList;
    private String sstEncryptionIdentity;

    //Multiplexing
    private String multiplexingDistrict;
    private String multiplexingTime;
    private int multiplexingSize;

    // Tweak
    private boolean tweakEnabled;
    private boolean tweakRelaxConstraints;

    // FPE
    private int fpeDataLimit;

    /*
     **  Telemetry
     */
    // Destination of where to send telemetry, null means no reporting
    private String telemetryUrl;
    // Frequency that we report
    private int telemetryInterval;

    /**
     * All fields are assigned only in buildPolicyParams and nothing else writes them. That is why
     * Policy's copy constructor can share one instance.
     */
    private PolicyParams()
    {
        //c'tor is private, instances are created through buildPolicyParams
    }

    /**
     ** Return the maximum version
     **
     ** @return SoftwareVersion or null if not specified
     */
    public SoftwareVersion getMaxVersion()
    {
        // Null when the builder supplied no maximum version.
        return maxVersion;
    }

    /**
     ** Clientpolicy version
     **
     ** @return version
     */
    public String getClientPolicyVersionStr()
    {
        return clientPolicyVersionStr;
    }

    /**
     ** Return the client's name
     */
    public String getClientName()
    {
        return clientName;
    }

    /**
     ** Return the server name
     **
     ** @return name of the server
     */
    public String getServerName()
    {
        return serverName;
    }

    /**
     ** The servers version, null if not specified
     **
     ** @return the servers version, null if not specified
     */
    public SoftwareVersion getServerVersion()
    {
        return serverVersion;
    }

    /**
     ** The domain name
     **
     ** @return return the domain name of the District
     */
    public String getDistrictDomainName()
    {
        return districtDomainName;
    }

    /**
     ** Policy refresh interval
     **
     ** @return interval in seconds
     */
    public int getPolicyRefreshIntervalSecs()
    {
        return policyRefreshIntervalSecs;
    }

    /**
     ** Policy hard expiration value
     **
     ** @return the the hard expiry value
     */
    public int getPolicyHardExpirationSecs()
    {
        return policyHardExpirationSecs;
    }

    /**
     ** Key re-auth interval seconds
     **
     ** @return interval in seconds
     */
    public int getKeyRefreshIntervalSecs()
    {
        return keyRefreshReauthIntervalSecs;
    }

    /**
     ** Key refresh hard expiration value
     **
     ** @return the hard expiration value
     */
    public int getKeyRefreshHardExpirationSecs()
    {
        return keyRefreshHardExpirationSecs;
    }

    /**
     ** The decryption settings value
     **
     ** @return the decryption settings value
     */
    public int getDecryptionSettings()
    {
        return decryptionSettingsValue;
    }

    /**
     * The key purge time
     *
     ** @return the key release time
     */
    public int getKeyPurgeTime()
    {
        return keyPurgeTime;
    }

    /**
     * The current password caching setting
     *
     ** @return the password caching setting
     */
    public int getPasswordCaching()
    {
        return passwordCaching;
    }

    /**
     ** Param refresh negative caching value
     **
     ** @return the refresh rate in seconds
     */
    public int getParamRefreshRateNegative()
    {
        return paramRefreshRateNegative;
    }

    /**
     ** Param refresh positive caching value
     **
     ** @return the refresh rate in seconds
     */
    public int getParamRefreshRatePositive()
    {
        return paramRefreshRatePositive;
    }

    /**
     ** Whether tweak is enabled
     ** @return true if tweak is enabled, false otherwise
     */
    public Boolean isTweakEnabled() {
        // Autoboxed from a primitive, so it is never null.
        return tweakEnabled;
    }

    /**
     ** Whether tweak FPE constraints should be relaxed.
     ** @return true if the constraints are relaxed, false otherwise
     */
    public Boolean isTweakRelaxConstraints() {
        return tweakRelaxConstraints;
    }

    /**
     ** Get the FPE data limit
     */
    public int getFPEDataLimit() {
        return fpeDataLimit;
    }

    /**
     ** Get the telemetry destination, may be null
     */
    public String getTelemetryUrl()
    {
        return telemetryUrl;
    }

    /**
     ** Get the telemetry frequency
     */
    public int getTelemetryInterval()
    {
        return telemetryInterval;
    }

    /**
     ** Return the policy for this policy
     **
     ** @return the policy for this data
     */
    public Policy getPolicy() {
        return policy;
    }

    /**
     ** Create the policy parameters object
     */
    public static PolicyParams buildPolicyParams(PolicyParamsBuilder params)
    {
        // Fields are copied one by one from the builder. Later changes to the builder do not reach
        // this object.
        PolicyParams p = new PolicyParams();

        // set up everything based on the incoming policy parameters object
        SoftwareVersion v = params.getServerVersion();
        if( v != null )
        {
            // A fresh SoftwareVersion, so it does not share the builder's instance.
            p.serverVersion = new SoftwareVersion( v );
        }
        p.serverName = params.getServerName();
        // This points to the Policy whose constructor is still running. A Policy made with the
        // copy constructor shares this object, so getPolicy returns the original, not the copy.
        p.policy = params.getPolicy();
        p.clientPolicyVersionStr = params.getClientPolicyVersionStr();
        p.decryptionSettingsValue = params.getDecryptionSettings();

        // The Domain Name
        p.districtDomainName = params.getDistrictDomainName();

        // Set the key-purge time
        p.keyPurgeTime = params.getKeyPurgeTime();

        p.keyRefreshHardExpirationSecs = params.getKeyRefreshHardExpirationSecs();
        p.keyRefreshReauthIntervalSecs = params.getKeyRefreshIntervalSecs();

        v = params.getMaxVersion();
        if( v != null )
        {
            p.maxVersion = new SoftwareVersion( v );
        }

        // Read by Policy.isHardExpired: -1 disables its check, and 0 expires the policy right
        // after creation.
        p.paramRefreshRateNegative = params.getParamRefreshRateNegative();
        p.paramRefreshRatePositive = params.getParamRefreshRatePositive();
        p.passwordCaching = params.getPasswordCaching();

        // Policy
        p.policyHardExpirationSecs = params.getPolicyHardExpirationSecs();
        // A negative value disables the refresh-due test in Policy.isExpired.
        p.policyRefreshIntervalSecs = params.getPolicyRefreshIntervalSecs();

        p.clientName = params.getClientName();

        //------------------------------------------------------
        // These tags are not parsed yet
        // So initialize the member variables to default values
        p.defaultDistrict = "";
        p.defaultZDM = "";
        p.encryptionRules = "";
        p.hotMailSupport = "";
        p.sendZDR = 0;
        p.zdrTemplate = "";
        p.zdr2Template = "";
        p.encryptionRules = "";
        p.secureConversations = 0;
        p.signerKeyPrefetch = 0;
        p.hotMailSupport = "";
        p.yahooSupport = "";
        p.localDomains = "";
        p.localPolicyLocked = "";
        p.messageFooter = "";
        p.messageFooterGlobal = "";
        p.messageHeaderInternal = "";
        p.messageHeaderProvisioned = "";
        p.messageHeaderInternalAndProvisioned = "";
        p.msgBodyTemplate = "";
        p.oWASupport = "";
        p.oWAURL = "";
        p.parameterAggressiveDistricts = "";
        p.provisionedUserDistrict = "";
        p.provisionedUserList = "";
        p.sendUniversalReader = 0;
        p.squirrelSupport = 0;
        p.squirrelURL = "";
        p.strictParameterChecking = 0;
        p.trustedDistricts = "";
        p.userWhiteList = "";
        //------------------------------------------------------

        p.tweakEnabled = params.getTweakEnabled();
        // Boxed values from the builder are unboxed into primitives here. A null from the builder
        // would throw NullPointerException.
        p.tweakRelaxConstraints = params.getRelaxedConstraints();

        p.multiplexingDistrict = params.getMultiplexingDistrict();
        p.multiplexingTime = params.getMultiplexingTime();
        p.multiplexingSize = params.getMultiplexingSize();

        p.sstEncryptionIdentity = params.sstEncryptionIdentity();

        p.fpeDataLimit = params.getFpeDataLimit();

        // set telemetry params
        p.telemetryInterval = params.getTelemetryInterval();
        // Null means no telemetry reporting. Policy.getTelemetryUrl turns it into "".
        p.telemetryUrl = params.getTelemetryUrl();

        log.debug( "Created Policy Params object" );
        return p;
    }


    /**
    ** To String, name/value of all our
    ** parameters
    **
    */
    @Override
    public String toString()
    {
        // Covers only the core fields. The defaulted tags and multiplexing values are not printed.
        StringBuffer sb = new StringBuffer();

        sb.append( String.format( "ClientPolicy: version=%s\n", clientPolicyVersionStr ) );


        sb.append( String.format( "Server: name=%s", serverName ) );
        if( serverVersion != null )
            sb.append( String.format( " version=%s", serverVersion.toString() ) );
        sb.append( "\n" );
        sb.append( String.format( "District Domain name: %s\n", districtDomainName ) );
        sb.append( String.format( "Policy: refreshInterval=%d hardExpiration=%d\n", policyRefreshIntervalSecs, policyHardExpirationSecs ) );
        sb.append( String.format( "Key Refresh: refreshInterval=%d hardExpiration=%d\n", keyRefreshReauthIntervalSecs, keyRefreshHardExpirationSecs ) );
        sb.append( String.format( "Decryption Settings: value: %d\n", decryptionSettingsValue ) );
        sb.append( String.format( "Key Purge: value: %d\n", keyPurgeTime ) );
        sb.append( String.format( "Password Caching: value: %d\n", passwordCaching ) );
        sb.append( String.format( "Parameter Refresh: positive: %d negative %d\n", paramRefreshRatePositive, paramRefreshRateNegative ) );
        // Prints an empty URL instead of "null" when telemetry is not configured.
        sb.append( String.format( "Telemtery: url: %s interval=%d", telemetryUrl == null ? "" : telemetryUrl , telemetryInterval ) );

        return sb.toString();
    }


}
