/*
 * Stores the element's whole text content as params.localDomains, as one untrimmed string that
 * includes the text of any nested elements.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public class LocalDomainsTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    String domains;
    public LocalDomainsTag(String tag) {
        super(tag);
        domains = null;
    }
    
    @Override
    public void parse(Node node, PolicyParamsBuilder params) throws PolicyParseException {
        try {
            // getTextContent raises a DOMException when the text is longer than a DOMString can
            // hold, and that case is rewrapped as a PolicyParseException naming the element.
            params.localDomains = node.getTextContent();
        } catch (DOMException t) {
            throw new PolicyParseException("Invalid value for: " + node.getNodeName(), t);
        }
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
