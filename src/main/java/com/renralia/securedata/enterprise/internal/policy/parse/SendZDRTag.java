/*
 * Parses the value attribute of its element into the builder's sendZDR integer. It writes -1 when
 * the attribute is absent and rethrows a number format failure as a PolicyParseException that
 * keeps the original exception.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SendZDRTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    private static final String VALUE = "value";

    public SendZDRTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) throws PolicyParseException {
        NamedNodeMap attributes = node.getAttributes();
        Node attribute = attributes.getNamedItem(VALUE);
        if (attribute != null) {
            try {
                // Repeated elements overwrite one another, so the last one parsed wins, and a
                // later element without the attribute resets an earlier number to -1.
                params.sendZDR = Integer.parseInt(attribute.getNodeValue());
            }
            catch (NumberFormatException e) {
                throw new PolicyParseException("Invalid value for: " + node.getNodeName() + "/" + VALUE, e);
            }
        }
        else {
            // Set the field to a default value
            params.sendZDR = -1;
        } 
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }

}
