/*
 * Copies the value attribute of a localPolicyLocked element into params.localPolicyLocked as a raw
 * string, so any text is accepted, not only a boolean spelling.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class LocalPolicyLockedTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    private static final String VALUE = "value";
    public LocalPolicyLockedTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) throws PolicyParseException {
        NamedNodeMap attributes = node.getAttributes();
        Node n = attributes.getNamedItem(VALUE);
        // A missing attribute leaves the field as it was. Although parse declares
        // PolicyParseException, nothing in it throws one.
        if (n != null) {
            params.localPolicyLocked = n.getNodeValue();
        }
    }
    
    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
