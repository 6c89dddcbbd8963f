package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class handles the Tweak Tag parsing from the policy XML. 
 */
public class TweakTag extends TagInterface {
    
    private static final SoftwareVersion since = new SoftwareVersion(0,0,0,0);
    
    private static final String ENABLED = "enabled";
    
    private static final String RELAXCONSTRAINTS = "relaxConstraints";
    
    /**
     * Constructor for TweakTag
     * @param tag name for the tag
     */
    public TweakTag(String tag) {
        super(tag);
    }

    /**
     * Parses the Tweak tags and its values. 
     *  
     * @param node - DOM Node
     * @param params - PolicyParamBuilder params to be modified according to the XML tag
     */    
    @Override
    public void parse(Node node, PolicyParamsBuilder params) {
        NamedNodeMap attributes = node.getAttributes();
        Node item;
        
        item = attributes.getNamedItem(ENABLED);
        if (item != null) {
            // Boolean.parseBoolean returns true only for "true" in any letter case. "yes", "1", "
            // true" or anything else gives false, and nothing throws.
            params.tweakEnabled = Boolean.parseBoolean(item.getNodeValue());
        } else {
            // Missing attributes default to false, so both flags stay off unless the policy sets
            // them.
            params.tweakEnabled = false;
        }
        
        item = attributes.getNamedItem(RELAXCONSTRAINTS);
        if (item != null) {
            params.tweakRelaxConstraints = Boolean.parseBoolean(item.getNodeValue());
        }   else {
            params.tweakRelaxConstraints = false;
        } 
        
    }
    
    
    @Override
    public SoftwareVersion getSince() {
        return since;
    }

}
