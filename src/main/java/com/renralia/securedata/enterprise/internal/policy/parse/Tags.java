/*
 * Collects the policy XML element names as public string constants, grouped by blank lines, with
 * no behaviour of its own. Each value is a compile-time constant, so Java copies it into every
 * class that reads it, and changing one means recompiling those classes. XML names are
 * case-sensitive, so each value must match its element's spelling exactly.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

/**
 * This class is a constant class with all the XML tag values on the 
 * policy XML
 */
public class Tags {

    /**
     * Stands alone in its own group, apart from the server and client groups below.
     */
    public static final String CLIENTPOLICY_TAG = "clientPolicy";
    
    public static final String SERVER_TAG = "server";
    public static final String LOCALDOMAINS_TAG = "localDomains";
    /**
     * The value spells Whitelist with a lower-case l, unlike the UserWhiteListTag class name in
     * this package.
     */
    public static final String USERWHITELIST_TAG = "userWhitelist";
    public static final String DEFAULTDISTRICT_TAG = "defaultDistrict";
    public static final String SENDUNIVERSALREADER_TAG = "sendUniversalReader";
    public static final String MESSAGEFOOTERGLOBAL_TAG = "messageFooterGlobal";
    public static final String PARAMETERAGGRESSIVEDISTRICTS_TAG = "parameterAggressiveDistricts";
    public static final String LOCALPOLICYLOCKED_TAG = "localPolicyLocked";
    public static final String TRUSTEDDISTRICTS_TAG = "trustedDistricts";
    public static final String FALLTHROUGHDISTRICT_TAG = "fallThroughDistrict";
    public static final String PROVISIONEDUSERDISTRICT_TAG = "provisionedUserDistrict";
    public static final String PROVISIONEDUSERLIST_TAG = "provisionedUserList";
    public static final String MESSAGEHEADERINTERNAL_TAG = "messageHeaderInternal";
    public static final String MESSAGEHEADERPROVISIONED_TAG = "messageHeaderProvisioned";
    public static final String MESSAGEHEADERINTERNALANDPROVISIONED_TAG = "messageHeaderInternalAndProvisioned";
    public static final String MESSAGEFOOTER_TAG = "messageFooter";
    public static final String PARAMETERREFRESHRATE_TAG = "parameterRefreshRate";
    public static final String POLICYREFRESH_TAG = "policyRefresh";
    public static final String KEYREFRESH_TAG = "keyRefresh";
    public static final String STRICTPARAMETERCHECKING_TAG = "strictParameterChecking";
    
    public static final String KEYPURGETIME_TAG = "keyPurgeTime";
    public static final String PASSWORDCACHING_TAG = "passwordCaching";
    public static final String DECRYPTIONSETTINGS_TAG = "decryptionSettings";
    /**
     * sendZDR, defaultZDM and zdr2Template mix upper and lower case, and must appear with exactly
     * that casing in the policy XML.
     */
    public static final String SENDZDR_TAG = "sendZDR";
    public static final String DEFAULTZDM_TAG = "defaultZDM";
    public static final String ZDRTEMPLATE_TAG = "zdrTemplate";
    public static final String ZDR2TEMPLATE_TAG = "zdr2Template";
    public static final String MSGBODYTEMPLATE_TAG = "msgBodyTemplate";
    public static final String ENCRYPTRULES_TAG = "encryptRules";
    public static final String SECURECONVERSATIONS_TAG = "secureConversations";
    /**
     * The value capitalises the F in PreFetch, so an element written as signerKeyPrefetch would
     * not equal it.
     */
    public static final String SIGNERKEYPREFETCH_TAG = "signerKeyPreFetch";
    
    public static final String CLIENTSETTINGS_TAG = "clientSettings";   
    
    public static final String CLIENT_TAG = "client";
    public static final String HOTMAILSUPPORT_TAG = "hotmailSupport";
    public static final String YAHOOSUPPORT_TAG = "yahooSupport";
    public static final String OWASUPPORT_TAG = "owaSupport";
    public static final String OWAURL_TAG = "owaURL";
    public static final String SQUIRRELSUPPORT_TAG = "squirrelSupport";
    public static final String SQUIRRELURL_TAG = "squirrelURL";

    /**
     * These two values, and DCAP below, begin with a capital letter, while every other value here
     * begins lower-case.
     */
    public static final String STATELESSTOKENIZATION_TAG = "StatelessTokenization";
    public static final String TOKENMULTIPLEXING_TAG = "TokenMultiplexing";
    
    public static final String TWEAK_TAG = "tweak";
    public static final String FPE_TAG = "fpe";  
    
    /**
     * Named TELEMETRYDCAP in code but spelled just DCAP in the XML, with no telemetry prefix.
     */
    public static final String TELEMETRYDCAP_TAG = "DCAP";
}
