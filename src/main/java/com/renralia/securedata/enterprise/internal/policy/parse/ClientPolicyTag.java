/*
 * Parses the root client policy element into a shared PolicyParamsBuilder. It first reads the
 * element's version attribute, then hands each child element, looked up by name, to a handler
 * registered in the constructor. Every handler writes its results straight into the same builder,
 * so the builder is the only state passed along. Handlers run in the document order of the
 * children. A child is dispatched only when its handler's getSince version is not later than
 * params.maxVersion, and unknown or version-gated children are skipped without error.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClientPolicyTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    /**
     * Keyed by the exact element name that must appear in the XML. It is built once per instance
     * and reused by every parse call.
     */
    private final HashMap<String, TagInterface> nodeNameList;
    private static final String VERSION = "version";
    
    /**
     * Each handler is constructed with the same name it is registered under, so supporting a new
     * child element takes one entry here.
     */
    public ClientPolicyTag(String tag) {
        super(tag);
        nodeNameList = new HashMap<>();
        nodeNameList.put("server", new ServerTag("server"));
        nodeNameList.put("localDomains", new LocalDomainsTag("localDomains"));
        nodeNameList.put("userWhitelist", new UserWhiteListTag("userWhitelist"));
        nodeNameList.put("defaultDistrict", new DefaultDistrictTag("defaultDistrict"));
        nodeNameList.put("sendUniversalReader", new SendUniversalReaderTag("sendUniversalReader"));
        nodeNameList.put("messageFooterGlobal", new MessageFooterGlobalTag("messageFooterGlobal"));
        nodeNameList.put("parameterAggressiveDistricts", new ParameterAggressiveDistrictsTag("parameterAggressiveDistricts"));
        nodeNameList.put("localPolicyLocked", new LocalPolicyLockedTag("localPolicyLocked"));
        nodeNameList.put("trustedDistricts", new TrustedDistrictsTag("trustedDistricts"));
        nodeNameList.put("fallThroughDistrict", new FallThroughDistrictTag("fallThroughDistrict"));
        nodeNameList.put("provisionedUserDistrict", new ProvisionedUserDistrictTag("provisionedUserDistrict"));
        nodeNameList.put("provisionedUserList", new ProvisionedUserListTag("provisionedUserList"));
        nodeNameList.put("messageHeaderInternal", new MessageHeaderInternalTag("messageHeaderInternal"));
        nodeNameList.put("messageHeaderProvisioned", new MessageHeaderProvisionedTag("messageHeaderProvisioned"));
        nodeNameList.put("messageHeaderInternalAndProvisioned", new MessageHeaderInternalAndProvisionedTag("messageHeaderInternalAndProvisioned"));
        nodeNameList.put("messageFooter", new MessageFooterTag("messageFooter"));
        nodeNameList.put("parameterRefreshRate", new ParameterRefreshRateTag("parameterRefreshRate"));
        nodeNameList.put("policyRefresh", new PolicyRefreshTag("policyRefresh"));
        nodeNameList.put("keyRefresh", new KeyRefreshTag("keyRefresh"));
        nodeNameList.put("strictParameterChecking", new StrictParameterCheckingTag("strictParameterChecking"));
        nodeNameList.put("keyPurgeTime", new KeyPurgeTimeTag("keyPurgeTime"));
        nodeNameList.put("passwordCaching", new PasswordCachingTag("passwordCaching"));
        nodeNameList.put("decryptionSettings", new DecryptionSettingsTag("decryptionSettings"));
        nodeNameList.put("sendZDR", new SendZDRTag("sendZDR"));
        nodeNameList.put("defaultZDM", new DefaultZDMTag("defaultZDM"));
        nodeNameList.put("zdrTemplate", new ZDRTemplateTag("zdrTemplate"));
        nodeNameList.put("zdr2Template", new ZDR2TemplateTag("zdr2Template"));
        nodeNameList.put("msgBodyTemplate", new MsgBodyTemplateTag("msgBodyTemplate"));
        nodeNameList.put("encryptRules", new EncryptRulesTag("encryptRules"));
        nodeNameList.put("secureConversations", new SecureConversationsTag("secureConversations"));
        nodeNameList.put("signerKeyPreFetch", new SignerKeyPrefetchTag("signerKeyPreFetch"));
        nodeNameList.put("clientSettings", new ClientSettingsTag("clientSettings"));
        // These keys begin with an upper-case letter, and the lookup is case-sensitive, so a
        // lower-case spelling in the XML would find no handler.
        nodeNameList.put("StatelessTokenization", new StatelessTokenizationTag("StatelessTokenization"));
        nodeNameList.put("TokenMultiplexing", new TokenMultiplexingTag("TokenMultiplexing"));
        nodeNameList.put("tweak", new TweakTag("tweak"));
        nodeNameList.put("fpe", new FpeTag("fpe"));
        nodeNameList.put("DCAP", new TelemetryDcapTag("DCAP"));
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) throws PolicyParseException {
        NodeList l = node.getChildNodes();
        // The node must be an element, because getAttributes returns null for other node types and
        // the lookup below would then fail.
        NamedNodeMap attributes = node.getAttributes();
        Node n = attributes.getNamedItem(VERSION);
        // An absent version attribute resets the field to null, so a value left by an earlier
        // parse into the same builder does not carry over.
        if (n != null) {
            params.clientPolicyVersionStr = n.getNodeValue();
        }else{
            params.clientPolicyVersionStr = null;
        }
        // Text, comment and other non-element children are ignored. A repeated element name is
        // handed to the same handler once per occurrence, in document order.
        for (int i = 0; i < l.getLength(); i++) {
            Node ch = l.item(i);
            if (ch.getNodeType() == Node.ELEMENT_NODE) {
                // getNodeName returns the qualified name, so an element written with a namespace
                // prefix, such as p:server, does not match its key.
                TagInterface nh = nodeNameList.get(ch.getNodeName());
                // Names with no handler fall through silently here, unlike in ClientSettingsTag
                // and ClientTag, which throw for them.
                if (nh != null) {
                    // Function-level check of tag support
                    if(nh.getSince().compareTo(params.maxVersion) <= 0){
                        nh.parse(ch, params);
                    }
                }
            }
        }
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
