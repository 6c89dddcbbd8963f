/*
 * Parses the negative and positive attributes of its element as integers into the builder's two
 * parameter refresh rate fields. Each attribute is handled in turn: a number is stored, an absent
 * attribute resets its field to -1, and text that is not an integer aborts with a
 * PolicyParseException naming the element and attribute.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/*
 * This node has two attributes, negative and positive, each parsed separately.
 */
public class ParameterRefreshRateTag extends TagInterface{
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    private static final String NEGATIVE = "negative";
    private static final String POSITIVE = "positive";

    public ParameterRefreshRateTag(String tag) {
        super(tag);
        
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) throws PolicyParseException {
        NamedNodeMap attributes = node.getAttributes();
        // Because negative is parsed first, a bad negative value throws before positive is read,
        // which leaves the positive field as it was.
        Node attribute = attributes.getNamedItem(NEGATIVE);
        if (attribute != null) {
            try {
                // For example negative="300" stores 300, while "abc", "", " 5" or a value past the
                // int range such as "2147483648" make parseInt throw.
                params.paramRefreshRateNegative = Integer.parseInt(attribute.getNodeValue());
            }
            catch (NumberFormatException e) {
                throw new PolicyParseException("Invalid value for: " + node.getNodeName() + "/" + NEGATIVE, e);
            }
        }
        else {
            // Set the field to a default value
            params.paramRefreshRateNegative = -1;
        }

        attribute = attributes.getNamedItem(POSITIVE);
        if (attribute != null) {
            try {
                params.paramRefreshRatePositive = Integer.parseInt(attribute.getNodeValue());
            }
            catch (NumberFormatException e) {
                throw new PolicyParseException("Invalid value for: " + node.getNodeName() + "/" + POSITIVE, e);
            }
        }
        else {
            // Set the field to a default value
            params.paramRefreshRatePositive = -1;
        }
    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }

}
