/*
 * Records the server's version and name from the version and name attributes of its element into
 * the builder.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ServerTag extends TagInterface{

    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    private static final String VERSION = "version";
    private static final String NAME = "name";

    public ServerTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) {
        NamedNodeMap attributes = node.getAttributes();
        Node attribute = attributes.getNamedItem(VERSION);
        // Each attribute is optional and handled on its own: an absent one leaves its field
        // unchanged, and a present version string is handed to the SoftwareVersion constructor.
        if (attribute != null) {
            String version = attribute.getNodeValue();
            params.serverVersion = new SoftwareVersion(version);
        }
        attribute = attributes.getNamedItem(NAME);
        if (attribute != null) {
            // The name is stored exactly as given, and toString prints it even when it is still
            // null.
            params.serverName = attribute.getNodeValue();
        }
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }

}
