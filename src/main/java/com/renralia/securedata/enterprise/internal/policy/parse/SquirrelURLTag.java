package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class handles the SquirrelMail URL tag (value) 
 * parsing from the policy XML. 
 * @see squirrelURL in PolicyParams
 */
public class SquirrelURLTag extends TagInterface {

    private static final SoftwareVersion since = new SoftwareVersion(0,0,0,0); 
    
    private static final String VALUE = "value";
    
    
    /**
     * Constructor for SquirrelURLTag
     * @param tag name for the tag
     */
    public SquirrelURLTag(String tag) {
        super(tag);
    }
    
    /**
     * Parses the sqirrelURL and its values. 
     *  
     * @param node - DOM Node
     * @param parms - PolicyParamBuilder params to be modified according to the XML tag
     */
    @Override
    public void parse(Node node, PolicyParamsBuilder parms)  {
        // The URL is stored exactly as written, with no trimming and no syntax check.
        NamedNodeMap attributes = node.getAttributes();
        Node item;
        item = attributes.getNamedItem(VALUE);
        // With no value attribute squirrelURL keeps whatever it held before. Unlike the integer
        // tags, no default is written here.
        if (item != null) {
            parms.squirrelURL = item.getNodeValue();
        }
    }
    
    @Override
    public SoftwareVersion getSince() {
      return since;
    }

}
