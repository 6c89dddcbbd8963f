package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.Node;

public class EncryptRulesTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    public EncryptRulesTag(String tag) {
        super(tag);
    }

    /**
     * Reads nothing from the element or its children and leaves params unchanged.
     */
    @Override
    public void parse(Node node, PolicyParamsBuilder params) {
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
