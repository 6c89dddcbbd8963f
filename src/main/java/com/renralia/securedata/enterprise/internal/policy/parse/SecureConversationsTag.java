/*
 * Reads the value attribute of its element as an integer into the builder's secureConversations
 * field. An absent attribute stores -1, and a non-integer value raises a PolicyParseException
 * naming the element and attribute.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SecureConversationsTag extends TagInterface{
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    private static final String VALUE = "value";

    public SecureConversationsTag(String tag) {
        super(tag);
    }

    
       @Override
    public void parse(Node node, PolicyParamsBuilder params) throws PolicyParseException {
        NamedNodeMap attributes = node.getAttributes();
        Node attribute = attributes.getNamedItem(VALUE);
        // A fresh builder holds 0 here, so 0 means the element never appeared and -1 means it
        // appeared without a value attribute.
        if (attribute != null) {
            try {
                params.secureConversations = Integer.parseInt(attribute.getNodeValue());
            }
            catch (NumberFormatException e) {
                 throw new PolicyParseException("Invalid value for: " + node.getNodeName() + "/" + VALUE, e);
            }
        }
        else {
            // Set the field to a default value
            params.secureConversations = -1;
        }
        
    }


       @Override
    public SoftwareVersion getSince() {
        return since;
    }

}
