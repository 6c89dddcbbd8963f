package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class handles the TokenMultiplexing Tag (value) 
 * parsing from the policy XML. 
 * @see multiplexingSize in PolicyParams
 * @see multiplexingDistrict PolicyParams
 * @see multiplexingTime PolicyParams
 */
public class TokenMultiplexingTag extends TagInterface {
    
    private static final SoftwareVersion since = new SoftwareVersion(0, 0,0,0);
    
    private static final String DISTRICT = "district"; 
    
    private static final String TIME = "time";
    
    private static final String KEYSIZE = "keySize";
    /**
     * Constructor for TokenMultiplexingTag
     * @param tag name for the tag
     */    
    public TokenMultiplexingTag(String tag) {
        super(tag);
    }
    /**
     * Parses the TokenMultiplexingTag and its values. 
     *  
     * @param node - DOM Node
     * @param params - PolicyParamBuilder params to be modified according to the XML tag
     * @throws PolicyParseException
     */
    @Override    
    public void parse(Node node, PolicyParamsBuilder params) throws PolicyParseException {
        NamedNodeMap attributes = node.getAttributes();
        Node item;

        // A missing district or time attribute stores an empty string, never null. Both values are
        // kept as raw text with no format check.
        item = attributes.getNamedItem(DISTRICT);
        if (item != null) {
            params.multiplexingDistrict = item.getNodeValue();
        } else {
            params.multiplexingDistrict = "";
        }

        item = attributes.getNamedItem(TIME);
        if (item != null) {
            params.multiplexingTime = item.getNodeValue();          
        } else {
            params.multiplexingTime = "";
        }

        item = attributes.getNamedItem(KEYSIZE);
        if (item != null) {
            try
            {
                // Any int is accepted as keySize, including zero or negatives. Only non-numeric or
                // out-of-range text throws.
                params.multiplexingSize = Integer.parseInt(item.getNodeValue());
            } 
            catch(NumberFormatException ex) 
            {
                throw new PolicyParseException("Invalid value for: "+node.getNodeName()+"/"+KEYSIZE,ex);
            }   
        } else {
            // 256 is used when keySize is missing, so an explicit keySize="256" cannot be told
            // apart from absence.
            params.multiplexingSize = 256;
        }

    }
    
    @Override
    public SoftwareVersion getSince() {
      return since;
    }


}
