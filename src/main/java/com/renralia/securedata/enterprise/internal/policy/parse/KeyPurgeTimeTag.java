/*
 * Parses the value attribute of a keyPurgeTime element as an int into params.keyPurgeTime. An
 * absent attribute is stored as -1, and text that is not a decimal int raises a
 * PolicyParseException.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class KeyPurgeTimeTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    protected static final String VALUE = "value";
    public KeyPurgeTimeTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params)throws PolicyParseException {
        NamedNodeMap attributes = node.getAttributes();
        Node n = attributes.getNamedItem(VALUE);
        if (n != null) {
            String v = n.getNodeValue();
            try {
                // For example, value="600" stores 600, while "10m" or "99999999999" fails parseInt
                // and is rethrown with the element name in the message.
                params.keyPurgeTime = Integer.parseInt(v);
            } catch (NumberFormatException t) {
                throw new PolicyParseException("Invalid value for: " + node.getNodeName(), t);
            }
        } else {
            params.keyPurgeTime = -1;
        }
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
