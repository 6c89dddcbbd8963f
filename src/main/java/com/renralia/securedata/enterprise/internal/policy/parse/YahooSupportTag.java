package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class handles the Yahoo support tag (value) parsing
 *  from the policy XML. 
 * @see yahooSupport in PolicyParams
 */
public class YahooSupportTag extends TagInterface{

    private static final SoftwareVersion since = new SoftwareVersion(0,0,0,0); 
    
    private static final String VALUE = "value";
    
    
    /**
     * Constructor for YahooSupportTag
     * @param tag name for the tag
     */    
    public YahooSupportTag(String tag) {
        super(tag);
    }
    
    /**
     * Parses the Yahoo Support and its values. 
     *  
     * @param node - DOM Node
     * @param parms - PolicyParamBuilder params to be modified according to the XML tag
     */       
    @Override
    public void parse(Node node, PolicyParamsBuilder parms)  {

        NamedNodeMap attributes = node.getAttributes();
        Node item;
        // With no value attribute yahooSupport is left as it was; no default is written.
        item = attributes.getNamedItem(VALUE);
        if (item != null) {
            // Stored as the raw attribute string, not parsed into a number.
            parms.yahooSupport = item.getNodeValue();
        }
    }
    
    @Override
    public SoftwareVersion getSince() {
      return since;
    }

}
