/*
 * Reads two independent int attributes from a keyRefresh element, reauthIntervalSecs and
 * hardExpirationSecs, into matching params fields. Each absent attribute is stored as -1. Each
 * unparsable one raises a PolicyParseException that names the attribute rather than the element.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class KeyRefreshTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    private static final String REAUTHINTERVALSECS = "reauthIntervalSecs";
    private static final String HARDEXPIRATIONSECS = "hardExpirationSecs";
    public KeyRefreshTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) throws PolicyParseException {
        NamedNodeMap attributes = node.getAttributes();
        // The first attribute is parsed and written before the second is looked at. If
        // hardExpirationSecs is bad, the builder already holds the new reauth interval when the
        // exception leaves.
        Node n = attributes.getNamedItem(REAUTHINTERVALSECS);
        if (n != null) {
            String v = n.getNodeValue();
            try {
                params.keyRefreshReauthIntervalSecs = Integer.parseInt(v);
            } catch (NumberFormatException t) {
                throw new PolicyParseException("Invalid value for: " + REAUTHINTERVALSECS, t);
            }
        } else {
            params.keyRefreshReauthIntervalSecs = -1;
        }
        // For example, reauthIntervalSecs="300" with no hardExpirationSecs gives 300 and -1.
        // Values are stored as written, with no check that either is positive or how the two
        // relate.
        n = attributes.getNamedItem(HARDEXPIRATIONSECS);
        if (n != null) {
            String v = n.getNodeValue();
            try {
                params.keyRefreshHardExpirationSecs = Integer.parseInt(v);
            } catch (NumberFormatException t) {
                throw new PolicyParseException("Invalid value for: " + HARDEXPIRATIONSECS, t);
            }
        } else {
            params.keyRefreshHardExpirationSecs = -1;
        }
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
