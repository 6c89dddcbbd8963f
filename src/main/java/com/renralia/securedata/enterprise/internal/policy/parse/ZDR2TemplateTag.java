package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.Node;

/**
 * This class handles the ZDR2Template tag (value) 
 * parsing from the policy XML. 
 * @see zdr2Template in PolicyParams
 */
public class ZDR2TemplateTag extends TagInterface{

    private static final SoftwareVersion since = new SoftwareVersion(0,0,0,0);

    public ZDR2TemplateTag(String tag) {
        super(tag);
    }   
    /**
     * Parses the ZDR2 Templates tags and its values. 
     *  
     * @param node - DOM Node
     * @param parms - PolicyParamBuilder params to be modified according to the XML tag
     */       
    @Override
    public void parse(Node node, PolicyParamsBuilder parms)  {
        // getTextContent joins all descendant text without trimming, so indentation and line
        // breaks around the template are kept. An empty element yields an empty string.
        parms.zdr2Template = node.getTextContent();
    }
    
    @Override
    public SoftwareVersion getSince() {
      return since;
    }
  
}
