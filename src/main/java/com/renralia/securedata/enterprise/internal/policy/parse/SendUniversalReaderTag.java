/*
 * Converts the value attribute of its element into the builder's sendUniversalReader integer. It
 * uses -1 when the attribute is missing and fails with a PolicyParseException when the value is
 * not a valid int.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SendUniversalReaderTag extends TagInterface {

    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    private static final String VALUE = "value";

    public SendUniversalReaderTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) throws PolicyParseException {
        NamedNodeMap attributes = node.getAttributes();
        Node attribute = attributes.getNamedItem(VALUE);
        if (attribute != null) {
            try {
                // value="1" stores 1, while "1.0" or "true" is rejected by parseInt and reported
                // as "Invalid value for: sendUniversalReader/value" for an element of that name.
                params.sendUniversalReader = Integer.parseInt(attribute.getNodeValue());
            }
            catch (NumberFormatException e) {
                throw new PolicyParseException("Invalid value for: " + node.getNodeName() + "/" + VALUE, e);
            }
        }
        else {
            // Set the field to a default value
            params.sendUniversalReader = -1;
        }
    }


    @Override
    public SoftwareVersion getSince() {
        return since;
    }

}
