/*
 * Dispatches the children of a clientSettings element to its single registered handler, which
 * parses client elements into the shared builder. Unlike ClientPolicyTag, it rejects unknown
 * element names with a PolicyParseException. A registered child whose handler is newer than
 * params.maxVersion is still skipped without error.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClientSettingsTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    private final HashMap<String, TagInterface> nodeNameList;
    
    public ClientSettingsTag(String tag) {
        super(tag);
        nodeNameList = new HashMap<>();
        nodeNameList.put("client", new ClientTag("client"));
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) throws PolicyParseException {
        NodeList l = node.getChildNodes();
        // Several client children may appear, and each is parsed in turn into the same builder, so
        // a field written by more than one of them ends with the last value.
        for (int i = 0; i < l.getLength(); i++) {
            Node ch = l.item(i);
            SoftwareVersion tagVer;
            if (ch.getNodeType() == Node.ELEMENT_NODE) {
                TagInterface nh = nodeNameList.get(ch.getNodeName());
                if (nh != null) {
                    // Function-level check of tag support                    
                    tagVer = nh.getSince();
                    if(tagVer.compareTo(params.maxVersion) <= 0){
                        nh.parse(ch, params);
                    }
                }else{                    
                    // The first unknown element aborts the whole parse. Children before it have
                    // already written into params, so the builder may be left partly filled.
                    throw new PolicyParseException("ClientSettings.parse: Unregistered tag: "+ch.getNodeName());//throw an exception
                }
            }
        }
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
