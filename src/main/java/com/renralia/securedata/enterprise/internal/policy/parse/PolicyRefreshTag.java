package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class PolicyRefreshTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(5, 6, 0, 0);
    private static final String REFRESHINTERVALSECS = "refreshIntervalSecs";
    private static final String HARDEXPIRATIONSECS = "hardExpirationSecs";
    
    public PolicyRefreshTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) throws PolicyParseException {
        NamedNodeMap attributes = node.getAttributes();
        // For refreshIntervalSecs="3600" the field becomes 3600; parseInt also accepts a sign, so
        // "-5" is stored as -5 with no range check.
        Node attribute = attributes.getNamedItem(REFRESHINTERVALSECS);
        if (attribute != null) {
            try {
                params.policyRefreshIntervalSecs = Integer.parseInt(attribute.getNodeValue());
            }
            catch (NumberFormatException e) {
                throw new PolicyParseException("Invalid value for: " + node.getNodeName() + "/" + REFRESHINTERVALSECS, e);
            }
        }
        else {
            // Set the field to a default value
            params.policyRefreshIntervalSecs = -1;
        }

        // Reached only when the first attribute parsed or was absent, because an exception above
        // ends the method.
        attribute = attributes.getNamedItem(HARDEXPIRATIONSECS);
        if (attribute != null) {
            try {
                params.policyHardExpirationSecs = Integer.parseInt(attribute.getNodeValue());
            }
            catch (NumberFormatException e) {
                throw new PolicyParseException("Invalid value for: " + node.getNodeName() + "/" + HARDEXPIRATIONSECS, e);
            }
        }
        else {
            // Set the field to a default value
            params.policyHardExpirationSecs = -1;
        }

    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }

}
