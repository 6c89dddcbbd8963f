package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.Node;

/**
 * This class handles the ZDR Template tag (value) 
 * parsing from the policy XML. 
 * @see zdrTemplate in PolicyParams
 */
public class ZDRTemplateTag extends TagInterface{

    private static final SoftwareVersion since = new SoftwareVersion(0,0,0,0);

    public ZDRTemplateTag(String tag) {
        super(tag);
    }   
    /**
     * Parses the ZDR Templates tags and its values. 
     *  
     * @param node - DOM Node
     * @param params - PolicyParamBuilder params to be modified according to parsed XML
     */       
    @Override
    public void parse(Node node, PolicyParamsBuilder params)  {
        // The template text is taken whole, including nested element text and surrounding
        // whitespace. An empty element stores an empty string.
        params.zdrTemplate = node.getTextContent();
    }
    
    @Override
    public SoftwareVersion getSince() {
      return since;
    }


}
