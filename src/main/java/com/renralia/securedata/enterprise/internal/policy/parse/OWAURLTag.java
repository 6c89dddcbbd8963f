/*
 * Stores the raw value attribute of its element in the builder's oWAURL field, without checking
 * the string's form.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class OWAURLTag extends TagInterface {

    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    private static final String VALUE = "value";

    public OWAURLTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) {
        NamedNodeMap attributes = node.getAttributes();
        Node attribute = attributes.getNamedItem(VALUE);
        // An absent attribute is skipped, so a later element without it does not clear a URL set
        // by an earlier one.
        if (attribute != null)
            params.oWAURL = attribute.getNodeValue();

    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }

}
