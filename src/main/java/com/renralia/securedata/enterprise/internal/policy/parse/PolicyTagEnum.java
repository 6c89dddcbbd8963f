/*
 * Maps each element name that may appear in a client policy document to an enum constant. Names
 * are resolved back to constants through a shared ReverseEnumResolver built from each constant's
 * string. toString returns the element name rather than the constant name, so printing a constant
 * gives the text used in the document.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.ReverseEnumResolver;

/**
 * PolicyTagEnum.
 * 
 * The element names recognised in a client policy document.
 * 
 * Sample usage: PolicyTagEnum tag =
 * PolicyTagEnum.fromStrValue(nodeName);
 */
public enum PolicyTagEnum {

    // @formatter:off
    CLIENTPOLICY("clientPolicy"),
    SERVER("server"),
    LOCALDOMAINS("localDomains"),
    USERWHITELIST("userWhitelist"),
    DEFAULTDISTRICT("defaultDistrict"),
    SENDUNIVERSALREADER("sendUniversalReader"),
    MESSAGEFOOTERGLOBAL("messageFooterGlobal"),
    PARAMETERAGGRESSIVEDISTRICTS("parameterAggressiveDistricts"),
    LOCALPOLICYLOCKED("localPolicyLocked"),
    TRUSTEDDISTRICTS("trustedDistricts"),
    FALLTHROUGHDISTRICT("fallThroughDistrict"),
    PROVISIONEDUSERDISTRICT("provisionedUserDistrict"),
    PROVISIONEDUSERLIST("provisionedUserList"),
    MESSAGEHEADERINTERNAL("messageHeaderInternal"),
    MESSAGEHEADERPROVISIONED("messageHeaderProvisioned"),
    MESSAGEHEADERINTERNALANDPROVISIONED("messageHeaderInternalAndProvisioned"),
    MESSAGEFOOTER("messageFooter"),
    PARAMETERREFRESHRATE("parameterRefreshRate"),
    POLICYREFRESH("policyRefresh"),
    KEYREFRESH("keyRefresh"),
    STRICTPARAMETERCHECKING("strictParameterChecking"),
    KEYPURGETIME("keyPurgeTime"),
    PASSWORDCACHING("passwordCaching"),
    DECRYPTIONSETTINGS("decryptionSettings"),
    SENDZDR("sendZDR"),
    DEFAULTZDM("defaultZDM"),
    ZDRTEMPLATE("zdrTemplate"),
    ZDR2TEMPLATE("zdr2Template"),
    MSGBODYTEMPLATE("msgBodyTemplate"),
    ENCRYPTRULES("encryptRules"),
    SECURECONVERSATIONS("secureConversations"),
    SIGNERKEYPREFETCH("signerKeyPreFetch"),
	/**
	 * StatelessTokenization and TokenMultiplexing are stored with a leading capital, unlike the
	 * other element names, and are kept exactly as written.
	 */
	CLIENTSETTINGS( "clientSettings" ),
	STATELESSTOKENIZATION("StatelessTokenization"),
    TOKENMULTIPLEXING("TokenMultiplexing"),
    TWEAK("tweak"),
    FPE("fpe");
    
    // @formatter:on

    private final String strValue;
    /**
     * Enum constants are initialised before other static fields, so every constant exists with its
     * strValue set before this initializer runs.
     */
    public final static ReverseEnumResolver<PolicyTagEnum, String> strResolver = new ReverseEnumResolver<>(PolicyTagEnum.class,
            PolicyTagEnum::getStrValue);

    private PolicyTagEnum(String strValue) {
        this.strValue = strValue;
    }

    /**
     * Package-private, so code outside this package gets the element name through toString.
     */
    String getStrValue() {
        return strValue;
    }

    /**
     * fromStrValue: perform a lookup using the provided String
     * 
     * Sample usage: PolicyTagEnum tag =
     * PolicyTagEnum.fromStrValue(nodeName);
     * 
     * The lookup goes through strResolver; see ReverseEnumResolver for details.
     */
    public static PolicyTagEnum fromStrValue(String value) {
        return strResolver.get(value);
    }

    @Override
    public String toString() {
        // Returns the element name, so "tweak" is returned for TWEAK rather than the result of
        // name().
        return strValue;
    }
}
