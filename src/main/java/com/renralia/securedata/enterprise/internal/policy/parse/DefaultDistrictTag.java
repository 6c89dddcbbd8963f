/*
 * Copies the value attribute of the defaultDistrict element unchanged into params.defaultDistrict,
 * with no parsing or validation. When the attribute is absent, the field keeps its earlier value.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DefaultDistrictTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    public static final String VALUE = "value";
    public DefaultDistrictTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) {
        NamedNodeMap attributes = node.getAttributes();
        Node n = attributes.getNamedItem(VALUE);
        if (n != null) {
            params.defaultDistrict = n.getNodeValue();
        }
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
