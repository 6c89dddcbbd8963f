/*
 * Copies the encryptionIdentity attribute of a policy XML element into the builder's
 * sstEncryptionIdentity field as raw text.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class StatelessTokenizationTag extends TagInterface {

	private static final SoftwareVersion since = new SoftwareVersion(0,0,0,0);
	
	private static final String ENCRYPTIONIDENTITY = "encryptionIdentity";
	
	public StatelessTokenizationTag(String tag) {
		super(tag);
	}

	@Override
	public void parse(Node node, PolicyParamsBuilder params) {
		NamedNodeMap attributes = node.getAttributes();
		Node item;
		item = attributes.getNamedItem(ENCRYPTIONIDENTITY);
		if (item != null) {
			params.sstEncryptionIdentity = item.getNodeValue();
		} else {
		    // An absent attribute still overwrites the field with an empty string, so no value set
		    // earlier in the builder survives this call.
		    params.sstEncryptionIdentity = "" ;        
		}	    
	}
    
    @Override
    public SoftwareVersion getSince() {
      return since;
    }
}
