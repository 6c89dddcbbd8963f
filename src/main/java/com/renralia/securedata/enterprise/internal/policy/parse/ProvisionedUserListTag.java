package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.Node;

/*
 * The provisionedUserList element for this policy. Its text content is
 * stored as the provisioned user list.
 */
public class ProvisionedUserListTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);;

    public ProvisionedUserListTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) {
        // The whole list is one untrimmed string with nested text included; no splitting or
        // validation happens here.
        params.provisionedUserList = node.getTextContent();
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }

}
