/*
 * Its parse reads nothing from the node and leaves params unchanged, so a matching element is
 * consumed without effect; getSince reports version 0.0.0.0.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.Node;

public class DefaultZDMTag extends TagInterface{
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    public DefaultZDMTag(String tag) {
        super(tag);
    }
    
    @Override
    public void parse(Node node, PolicyParamsBuilder params) {        
    }
    
    @Override
    public SoftwareVersion getSince() {
        return since;
    }
}
