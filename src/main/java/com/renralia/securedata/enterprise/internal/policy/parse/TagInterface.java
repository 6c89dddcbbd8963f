package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.Node;

/**
 * This is the base class for the policy XML tag handlers. 
 */
public abstract class TagInterface {
 
    /**
     * The element name is given at construction and is final, so each handler instance serves one
     * tag name for its whole lifetime.
     */
    private final String tag;
    
    /** 
     * Constructor for Tag Interface .
     * @param tagName tag name 
     */
    public TagInterface(String tagName) {tag = tagName;}
    
    /** 
     * Return the tag name.
     * @return tag - name 
     */
    public String getTag() { return tag; }
    
    /** 
     * Abstract method to be implemented by the sub-classes
     * @param node DOM Node to parse
     * @param parms Policy Parameter Builder must be modified according to the XML Tag 
     * @throws PolicyParseException 
     */
    public abstract void parse(Node node, PolicyParamsBuilder parms) throws PolicyParseException;
 
	/**
	 * Abstract method to be implemented by the sub-classes
	 */
    public abstract SoftwareVersion getSince();
    
}
