package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * <p><code>TelemetryDcapTag</code> parses the policy XML that 
 * contains the telemetry settings. </p>
 */
public class TelemetryDcapTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0,0,0,0);
    
    private static final String VERSION = "version";

    private static final String REPORTINGINTERVAL = "period";

    private static final String STATSURL = "url";

    public TelemetryDcapTag(String tag) {
        super(tag);
    }

    /** Parses the Node and updates the passed PolicyParamsBuilder params;
     * see method in {@link TagInterface#parse(Node, PolicyParamsBuilder)}
     */ 
    @Override
    public void parse(Node node, PolicyParamsBuilder params) throws PolicyParseException {
        int reportInterval;
        String version = null, statsHostUrl = null;
        NamedNodeMap attributes = node.getAttributes();
        Node item;

        item = attributes.getNamedItem(VERSION);
        if (item != null) {
            version = item.getNodeValue();
        }

        // The period attribute is clamped into the range 5 to 30. "2" gives 5, "45" gives 30 and
        // "12" stays 12. Negative values also become 5.
        item = attributes.getNamedItem(REPORTINGINTERVAL);
        if (item != null) {
            try {
                // Non-numeric text, surrounding spaces or values outside int range throw before
                // any clamping happens.
                reportInterval = Integer.parseInt(item.getNodeValue());
            } catch (NumberFormatException ex) {
                throw new PolicyParseException("Invalid value for: "
                        + node.getNodeName() + "/" + REPORTINGINTERVAL, ex);
            }
            // Enforce a min report interval of 5
            if (reportInterval < 5) {
                params.telemetryInterval = 5;
            // Enforce a max report interval of 30
            } else if (reportInterval > 30) {
                params.telemetryInterval = 30;
            } else {
                params.telemetryInterval = reportInterval;
            }
        } else {
            // Default interval in the absence of policy is 10
            params.telemetryInterval = 10;
        }

        // Without a url attribute telemetryUrl keeps its previous value. Unlike the interval, no
        // default is written.
        item = attributes.getNamedItem(STATSURL);
        if (item != null) {
            statsHostUrl = item.getNodeValue();
            params.telemetryUrl = statsHostUrl;
        }
    }

    /** Gets the product version number supporting the named XML tag
     * see method in {@link TagInterface#getSince()}
     */ 
    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
