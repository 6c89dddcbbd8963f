/*
 * Copies the value attribute of its element into params.hotMailSupport as an unparsed string, so
 * any text is accepted. A missing attribute leaves the field unchanged.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class HotmailSupportTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    private static final String VALUE = "value";

    public HotmailSupportTag(String tag) {
        super(tag);        
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) {
        NamedNodeMap attributes = node.getAttributes();
        // getAttributes is non-null only for element nodes, which is what the dispatching loop in
        // ClientTag passes in.
        Node n = attributes.getNamedItem(VALUE);
        if (n != null) {
            params.hotMailSupport = n.getNodeValue();
        }
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
