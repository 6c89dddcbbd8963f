/*
 * Reads the value attribute of its element and stores that string, unconverted, in the builder's
 * oWASupport field.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The OWASupport element for this policy. 
 */
public class OWASupportTag extends TagInterface  {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    private static final String VALUE = "value";

    public OWASupportTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) {
        NamedNodeMap attributes = node.getAttributes();
        Node attribute = attributes.getNamedItem(VALUE);
        // When the attribute is absent the field keeps what it held before, null on a fresh
        // builder; no default is written here, unlike the integer tags.
        if (attribute != null)
            params.oWASupport = attribute.getNodeValue();
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }

}
