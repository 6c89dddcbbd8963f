/*
 * Stores the full, untrimmed text content of the element as params.districtDomainName. An empty
 * element yields an empty string, and the text of any nested elements is concatenated in.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.Node;

public class FallThroughDistrictTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    public FallThroughDistrictTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) {
        params.districtDomainName = node.getTextContent();
    }
    
    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
