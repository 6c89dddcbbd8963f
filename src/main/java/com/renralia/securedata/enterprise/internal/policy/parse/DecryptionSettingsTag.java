/*
 * Reads the integer value attribute of a decryptionSettings element into
 * params.decryptionSettingsValue. It stores -1 when the attribute is absent and throws a
 * PolicyParseException when it is present but not a valid int.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DecryptionSettingsTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    private static final String VALUE = "value";
    public DecryptionSettingsTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) throws PolicyParseException {
        NamedNodeMap attributes = node.getAttributes();
        Node n = attributes.getNamedItem(VALUE);
        if (n != null) {
            String v = n.getNodeValue();
            try {
                // Integer.parseInt accepts only an optional sign and decimal digits. value="2"
                // stores 2, while " 2", "2.0" or "3000000000" (beyond int range) fail and are
                // rethrown. An explicit "-1" cannot be told apart from the absent case.
                params.decryptionSettingsValue = Integer.parseInt(v);
            } catch (NumberFormatException t) {
                throw new PolicyParseException("Invalid value for: " + node.getNodeName(), t);
            }
        } else {
            params.decryptionSettingsValue = -1;
        }
    }
    
    @Override
    public SoftwareVersion getSince() {
        return since;
    }

}
