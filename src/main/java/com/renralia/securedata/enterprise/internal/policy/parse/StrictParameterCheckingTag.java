package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class handles the Strict Parameter Checking tag (value) 
 * parsing from the policy XML. 
 * @see strictParameterChecking in PolicyParams
 */
public class StrictParameterCheckingTag extends TagInterface{

    private static final SoftwareVersion since = new SoftwareVersion(0,0,0,0); 
    
    private static final String VALUE = "value";
    
    
    /**
     * Constructor for the StrictParameterCheckingTag
     * @param tag name for the tag
     */     
    public StrictParameterCheckingTag(String tag) {
        super(tag);
    }
    
    /**
     * Parses the Strict Parameter Checking tags and its values. 
     *  
     * @param node - DOM Node
     * @param parms - PolicyParamBuilder params to be modified according to the XML tag
     * @throws PolicyParseException
     */    
    @Override
    public void parse(Node node, PolicyParamsBuilder parms) throws PolicyParseException {
        // Only the "value" attribute counts. The element's text content is ignored.
        NamedNodeMap attributes = node.getAttributes();
        Node item;
        item = attributes.getNamedItem(VALUE);
        if (item != null) {
            try
            {
                // Any int is accepted with no range check. "0", "1" and "-5" all parse, while
                // non-numeric text, surrounding spaces or overflow throw PolicyParseException.
                parms.strictParameterChecking = Integer.parseInt(item.getNodeValue());
            } 
            catch(NumberFormatException ex) 
            {
                throw new PolicyParseException("Invalid value for: "+node.getNodeName()+"/"+VALUE,ex);
            }
        } else {
            // -1 is stored when the attribute is missing. An explicit value="-1" yields the same
            // state, so the two are indistinguishable afterwards.
            parms.strictParameterChecking = -1;
        }

    }

    @Override
    public SoftwareVersion getSince() {
      return since;
    }

}
