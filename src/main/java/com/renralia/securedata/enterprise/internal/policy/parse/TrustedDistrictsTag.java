package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.Node;

/**
 * This class handles the TrustedDistricts tag (value) 
 * parsing from the policy XML. 
 * @see trustedDistricts in PolicyParams
 */
public class TrustedDistrictsTag extends TagInterface{

    private static final SoftwareVersion since = new SoftwareVersion(0,0,0,0);

    public TrustedDistrictsTag(String tag) {
        super(tag);
    }   
    
    /**
     * Parses the TrustedDistricts tags and its values. 
     *  
     * @param node - DOM Node
     * @param parms - PolicyParamBuilder params to be modified according to the XML tag
     */    
    @Override
    public void parse(Node node, PolicyParamsBuilder parms)  {
        // getTextContent joins the text of all descendant nodes without trimming. Surrounding
        // whitespace and line breaks inside the element are kept, and an empty element gives an
        // empty string.
        parms.trustedDistricts = node.getTextContent();
    }
    
    @Override
    public SoftwareVersion getSince() {
      return since;
    }

}
