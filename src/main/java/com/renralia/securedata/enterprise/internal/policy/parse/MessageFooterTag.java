/*
 * Assigns the element's entire text content to params.messageFooter with no trimming. Nested
 * element text is concatenated in, and an empty element stores an empty string.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.Node;

public class MessageFooterTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    public MessageFooterTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) {
        params.messageFooter = node.getTextContent();
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
