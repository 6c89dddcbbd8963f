package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.Node;

/**
 * This class handles the User's White list (value) 
 * parsing from the policy XML. 
 * @see userWhiteList in PolicyParams
 */
public class UserWhiteListTag extends TagInterface{

    /**
     * Set on the first parse and never cleared, so isPresent stays true for the rest of this
     * instance's life.
     */
    boolean present = false; 
    
    private static final SoftwareVersion since = new SoftwareVersion(0,0,0,0);

    public UserWhiteListTag(String tag) {
        super(tag);
    }
    
    /**
     * Parses the User's WhiteList tags and its values. 
     *  
     * @param node - DOM Node
     * @param parms - PolicyParamBuilder params to be modified according to the XML tag
     */        
    @Override
    public void parse(Node node, PolicyParamsBuilder parms)  {
        present = true;
        // The text is taken untrimmed and includes text from any nested elements.
        parms.userWhiteList = node.getTextContent();
    }
    
    public boolean isPresent() {
        return present;
    }
    
    @Override
    public SoftwareVersion getSince() {
      return since;
    }

}
