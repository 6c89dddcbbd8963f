/*
 * Copies the complete text content of its element into params.messageHeaderInternalAndProvisioned.
 * Whitespace and the text of any nested elements are kept, and an empty element yields an empty
 * string.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.Node;

public class MessageHeaderInternalAndProvisionedTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    public MessageHeaderInternalAndProvisionedTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) {
        params.messageHeaderInternalAndProvisioned = node.getTextContent();
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
