/*
 * Holds the settings gathered from a client policy document. The tag classes in this package write
 * its protected fields directly while parsing, and callers read part of them back through
 * accessors. The constructor fixes the associated Policy and the maximum version, and marks the
 * six refresh and expiration fields as not provided with -1. Every other field starts at the Java
 * default of 0, false or null until a tag sets it, and toString renders a subset of the fields as
 * text.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.Policy;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

public class PolicyParamsBuilder {
    protected Policy policy;
    /**
     * Upper version bound supplied by the caller; the builder only stores it and returns it from
     * getMaxVersion.
     */
    protected SoftwareVersion maxVersion;
    protected String clientPolicyVersionStr;
    protected String serverName; 
    protected SoftwareVersion serverVersion;
    protected String districtDomainName; 
    /**
     * Interval and expiration fields hold the parsed integers as given, with -1 meaning not
     * provided; no unit conversion or range check happens in this class.
     */
    protected int policyRefreshIntervalSecs; 
    protected int policyHardExpirationSecs; 
    protected int keyRefreshReauthIntervalSecs; 
    protected int keyRefreshHardExpirationSecs; 
    protected int decryptionSettingsValue; 
    protected int keyPurgeTime; 
    /**
     * Starts at 0 rather than -1, so an element that never appears reads as 0, while an element
     * present without its value attribute reads as -1 once PasswordCachingTag has run.
     */
    protected int passwordCaching; 
    protected int paramRefreshRateNegative; 
    protected int paramRefreshRatePositive;
    protected String clientName;
    protected int sendZDR;
    protected String defaultZDM;
    protected String zdrTemplate;
    protected String zdr2Template;
    protected String encryptionRules;
    protected int secureConversations;
    protected int signerKeyPrefetch;
    protected String defaultDistrict;
    protected String hotMailSupport;
    protected String yahooSupport;
    protected String localDomains;
    protected String localPolicyLocked;
    protected String messageFooter;
    protected String messageFooterGlobal;
    protected String messageHeaderInternalAndProvisioned;
    protected String messageHeaderInternal;
    protected String messageHeaderProvisioned;
    protected String msgBodyTemplate;
    protected String oWASupport;
    protected String oWAURL;
    protected String parameterAggressiveDistricts;
    protected String provisionedUserDistrict;
    protected String provisionedUserList;
    protected int sendUniversalReader;
    protected int squirrelSupport;
    protected String squirrelURL;
    protected int strictParameterChecking;
    protected String trustedDistricts;
    protected String userWhiteList;
    protected String sstEncryptionIdentity;
    protected String multiplexingDistrict;
    protected String multiplexingTime;
    protected int multiplexingSize;
    /**
     * Both tweak flags start false and stay false unless a tag sets them.
     */
    protected boolean tweakEnabled;
    protected boolean tweakRelaxConstraints;
    protected int fpeDataLimit;
    protected String telemetryUrl;
    protected int telemetryInterval;


    /*
     * NB refresh intervals and expirations default to -1, meaning not provided
     */

    public PolicyParamsBuilder(SoftwareVersion maxVersion, Policy associatedPolicy) {
        this.policy = associatedPolicy;
        this.maxVersion = maxVersion; // Load maxVersion values

        // Presetting -1 keeps the not-provided marker in place even when the matching element
        // never appears, because the tags write these fields only when their element is parsed.
        this.policyRefreshIntervalSecs = -1; 
        this.policyHardExpirationSecs = -1; 
        this.paramRefreshRateNegative = -1; 
        this.paramRefreshRatePositive = -1;
        this.keyRefreshHardExpirationSecs = -1; 
        this.keyRefreshReauthIntervalSecs = -1; 
    }


    public String getClientPolicyVersionStr() {
        return clientPolicyVersionStr;
    }

    public String getClientName() {
        return clientName;
    }

    public String getServerName() {
        return serverName;
    }

    public SoftwareVersion getServerVersion() {
        return serverVersion;
    }

    
    public SoftwareVersion getMaxVersion() {
        // Get the max supported version
        return maxVersion;
    }

    /**
     * Returns the same string as getClientPolicyVersionStr.
     */
    public String getClientPolicyVersion() {
        return clientPolicyVersionStr;
    }
    
    public String getDistrictDomainName() {
        return districtDomainName;
    }
    
    public int getPolicyRefreshIntervalSecs() {
        return policyRefreshIntervalSecs;
    }
    
    public int getPolicyHardExpirationSecs() {
        return policyHardExpirationSecs;
    }
    
    /**
     * Returns keyRefreshReauthIntervalSecs, which is -1 until a tag sets it.
     */
    public int getKeyRefreshIntervalSecs() {
        return keyRefreshReauthIntervalSecs;
    }
    
    public int getKeyRefreshHardExpirationSecs() {
        return keyRefreshHardExpirationSecs;
    }
    
    public int getDecryptionSettings() {
        return decryptionSettingsValue;
    }
    
    public int getKeyPurgeTime(){
        return keyPurgeTime;
    }
    
    public int getPasswordCaching() {
        return passwordCaching;
    }
    
    public int getParamRefreshRateNegative() {
        return paramRefreshRateNegative;
    }
    
    public int getParamRefreshRatePositive() {
        return paramRefreshRatePositive;
    }
    
    public boolean getTweakEnabled() {
        return tweakEnabled;
    }

    public boolean getRelaxedConstraints() {
        return tweakRelaxConstraints;
    }

    /**
     * Accessor without the get prefix, returning sstEncryptionIdentity, which is null until set.
     */
    public String sstEncryptionIdentity() {
        return sstEncryptionIdentity;
    }
    
    public String getMultiplexingDistrict(){
        return multiplexingDistrict;
    }
    
    public String getMultiplexingTime() {
        return multiplexingTime;
    }

    public int getMultiplexingSize() {
        return multiplexingSize;
    }

    public int getFpeDataLimit() {
        return fpeDataLimit;
    }

    public String getTelemetryUrl() {
        return telemetryUrl;
    }

    public int getTelemetryInterval() {
        return telemetryInterval;
    }

    public Policy getPolicy() {
        return policy;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("ClientPolicy: version=%s\n", clientPolicyVersionStr));
        sb.append(String.format("Server: name=%s", serverName));
        // The server version is appended only when set, so on a fresh builder this line prints
        // "Server: name=null".
        if (serverVersion != null)
            sb.append(String.format(" version=%s", serverVersion.toString()));
        sb.append("\n");
        sb.append(String.format("District Domain name: %s\n", districtDomainName));
        // Unset values print as -1, for example "Policy: refreshInterval=-1 hardExpiration=-1".
        sb.append(String.format("Policy: refreshInterval=%d hardExpiration=%d\n", policyRefreshIntervalSecs, 
                policyHardExpirationSecs));
        sb.append(String.format("Key Refresh: refreshInterval=%d hardExpiration=%d\n", keyRefreshReauthIntervalSecs, 
                keyRefreshHardExpirationSecs));
        sb.append(String.format("Decryption Settings: value: %d\n", decryptionSettingsValue));
        sb.append(String.format("Key Purge: value: %d\n", keyPurgeTime));
        sb.append(String.format("Password Caching: value: %d\n", passwordCaching));
        // Positive is printed before negative, reversing the field order, and this last line has
        // no trailing newline.
        sb.append(String.format("Parameter Refresh: positive: %d negative %d", paramRefreshRatePositive, paramRefreshRateNegative));
        return sb.toString();
    }
}
