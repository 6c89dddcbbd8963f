package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class handles the SquirrelMail Support tag (value) 
 * parsing from the policy XML. 
 * @see squirrelSupport in PolicyParams
 */
public class SquirrelSupportTag extends TagInterface{

    private static final SoftwareVersion since = new SoftwareVersion(0,0,0,0); 
    
    private static final String VALUE = "value";
    
 
  /**
   * Constructor for SquirrelSupportTag
   * @param tag name for the tag
   */
    public SquirrelSupportTag(String tag) {
        super(tag);
    }
    
    /**
     * Parses the sqirrelSupport and its values. 
     *  
     * @param node - DOM Node
     * @param parms - PolicyParamBuilder params to be modified according to the XML tag
     * @throws PolicyParseException
     */     
    @Override
    public void parse(Node node, PolicyParamsBuilder parms) throws PolicyParseException {
        // Only the "value" attribute is read. Any other attributes on the element have no effect
        // on squirrelSupport.
        NamedNodeMap attributes = node.getAttributes();
        Node item;
        item = attributes.getNamedItem(VALUE);
        if (item != null) {
            try
            {
                // Only plain decimal text with an optional sign parses. "1" gives 1, but "true",
                // "1.0" or text with spaces throws, wrapped with the tag name.
                parms.squirrelSupport = Integer.parseInt(item.getNodeValue());
            } 
            catch(NumberFormatException ex) 
            {
                throw new PolicyParseException("Invalid value for: "+node.getNodeName()+"/"+VALUE,ex);
            }
        } else {
            // -1 stands for no attribute, which is the same result as writing value="-1"
            // explicitly.
            parms.squirrelSupport = -1;
        }   
    }
    
    @Override
    public SoftwareVersion getSince() {
      return since;
    }

}
