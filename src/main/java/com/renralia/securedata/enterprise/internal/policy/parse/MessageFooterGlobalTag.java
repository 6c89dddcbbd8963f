/*
 * Stores the full text content of a messageFooterGlobal element in params.messageFooterGlobal
 * exactly as found, keeping surrounding whitespace and the text of nested elements. An empty
 * element gives an empty string.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.Node;

public class MessageFooterGlobalTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    public MessageFooterGlobalTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) {
        params.messageFooterGlobal = node.getTextContent();
    }
    
    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
