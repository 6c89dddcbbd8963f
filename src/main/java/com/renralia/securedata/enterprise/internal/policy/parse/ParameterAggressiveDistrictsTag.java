/*
 * Copies the whole text content of its element, unparsed, into the builder's
 * parameterAggressiveDistricts string.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.Node;

public class ParameterAggressiveDistrictsTag extends TagInterface{
    
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);

    public ParameterAggressiveDistrictsTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) {
        // Whitespace inside the element is kept as part of the stored value, and an empty element
        // yields an empty string.
        params.parameterAggressiveDistricts = node.getTextContent();
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }

}
