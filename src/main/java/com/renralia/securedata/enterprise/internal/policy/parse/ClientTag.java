/*
 * Parses one client element. Its name attribute goes to params.clientName, and each child element
 * is dispatched by exact name to one of six registered handlers that write into the same builder.
 * Unknown child names throw a PolicyParseException, and a handler whose getSince is later than
 * params.maxVersion is skipped without error.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClientTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    private final HashMap<String, TagInterface> nodeNameList;
    private static final String NAME = "name";
    
    public ClientTag(String tag) {
        super(tag);
        nodeNameList = new HashMap<>();
        nodeNameList.put("hotmailSupport", new HotmailSupportTag("hotmailSupport"));
        nodeNameList.put("yahooSupport", new YahooSupportTag("yahooSupport"));
        nodeNameList.put("owaSupport", new OWASupportTag("owaSupport"));
        nodeNameList.put("owaURL", new OWAURLTag("owaURL"));
        nodeNameList.put("squirrelSupport", new SquirrelSupportTag("squirrelSupport"));
        nodeNameList.put("squirrelURL", new SquirrelURLTag("squirrelURL"));
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) throws PolicyParseException {
        NodeList l = node.getChildNodes();
        NamedNodeMap attributes = node.getAttributes();
        Node n = attributes.getNamedItem(NAME);
        // Without a name attribute, clientName keeps whatever it held before, unlike
        // ClientPolicyTag, which resets its version field to null.
        if (n != null) {
            params.clientName = n.getNodeValue();
        }
        // Whitespace text and comment children are skipped, and elements are handled in document
        // order.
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
                    // Throwing here leaves in params any fields already written by the name
                    // attribute or by earlier children.
                    throw new PolicyParseException("Client.parse: Unregistered tag: "+ch.getNodeName());//throw an exception
                }
            }
        }        
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
