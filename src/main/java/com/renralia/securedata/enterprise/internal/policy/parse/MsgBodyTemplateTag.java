/*
 * Copies the text content of its element into the builder's msgBodyTemplate field, and reports an
 * all-zero since version.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.Node;

public class MsgBodyTemplateTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);

    public MsgBodyTemplateTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) {
        // getTextContent joins all descendant text, so nested markup is flattened, and an empty
        // element stores an empty string.
        params.msgBodyTemplate = node.getTextContent(); 
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }

}
