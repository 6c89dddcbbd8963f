/*
 * Reads the dataLimit attribute of an fpe element as an int into params.fpeDataLimit. It throws a
 * PolicyParseException, naming the element, for any value Integer.parseInt rejects, such as "1e3"
 * or an out-of-range number.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class FpeTag extends TagInterface{
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    private static final String DATALIMIT = "dataLimit";
    public FpeTag(String tag) {
        super(tag);
        
    }
    
    @Override
    public void parse(Node node, PolicyParamsBuilder params) throws PolicyParseException {        
        NamedNodeMap attributes = node.getAttributes();
        Node n = attributes.getNamedItem(DATALIMIT);
        if (n != null) {
            String v = n.getNodeValue();
            try {
                params.fpeDataLimit = Integer.parseInt(v);
            } catch (NumberFormatException t) {
                throw new PolicyParseException("Invalid value for: " + node.getNodeName(), t);
            }
        } else {
            // An absent attribute stores 0 rather than the -1 that the other numeric handlers use,
            // so a written dataLimit="0" and a missing one produce the same result.
            params.fpeDataLimit = 0;
        }
    }
    
    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
