package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.Node;

public class ProvisionedUserDistrictTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(5, 6, 0, 0);

    public ProvisionedUserDistrictTag(String tag) {
        super(tag);
    }

    /*
     * The provisionedUserDistrict element for this policy. The text content of
     * this element is stored as the provisioned user district.
     */
    @Override
    public void parse(Node node, PolicyParamsBuilder params) {
        params.provisionedUserDistrict = node.getTextContent();
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }

}
