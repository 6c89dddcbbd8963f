package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.Node;

public class MessageHeaderProvisionedTag extends TagInterface {

    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    
    public MessageHeaderProvisionedTag(String tag) {
        super(tag);   
    }

    /*
     * The messageHeaderProvisioned element for this policy.
     * The text content of this element is stored as the provisioned message header.
     */
    @Override
    public void parse(Node node, PolicyParamsBuilder params) {
        // Stored untrimmed, including whitespace and the text of any nested elements; a later
        // element of this name replaces the earlier value.
        params.messageHeaderProvisioned = node.getTextContent();
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }

}
