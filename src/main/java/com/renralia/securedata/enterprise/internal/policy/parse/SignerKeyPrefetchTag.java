package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class handles the Signer Key Prefetch tag (value) 
 * parsing from the policy XML. 
 * @see signerKeyPrefetch in PolicyParams
 */
public class SignerKeyPrefetchTag extends TagInterface{

    /**
     * The same SoftwareVersion instance is returned by every getSince call.
     */
    private static final SoftwareVersion since = new SoftwareVersion(0,0,0,0); 
    
    private static final String VALUE = "value";
    
   
    
    /**
     * Constructor for SignerKeyPrefetchTag
     * @param tag name for the tag
     */
    public SignerKeyPrefetchTag(String tag) {
        super(tag);
    }
    
    /**
     * Parses the signerKeyPrefetch tag and its values. 
     *  
     * @param node - DOM Node
     * @param parms - PolicyParamBuilder params to be modified according to the XML tag
     * @throws PolicyParseException
     */
    @Override
    public void parse(Node node, PolicyParamsBuilder parms) throws PolicyParseException {
        // Only the "value" attribute is read. Other attributes and any child content of the
        // element are ignored.
        NamedNodeMap attributes = node.getAttributes();
        Node item;
        item = attributes.getNamedItem(VALUE);
        if (item != null) {
            try
            {
                // Integer.parseInt accepts an optional sign and decimal digits only. "7" gives 7
                // and "-2" gives -2, while " 7", "" or a value beyond int range throws.
                parms.signerKeyPrefetch = Integer.parseInt(item.getNodeValue());
            } 
            catch(NumberFormatException ex) 
            { 
                throw new PolicyParseException("Invalid value for: "+node.getNodeName()+"/"+VALUE,ex);
            }
        } else {
            // -1 marks the attribute as absent, so an explicit value="-1" cannot be told apart
            // from a missing one.
            parms.signerKeyPrefetch = -1;
        }

    }
    
    @Override
    public SoftwareVersion getSince() {
      return since;
    }

}
