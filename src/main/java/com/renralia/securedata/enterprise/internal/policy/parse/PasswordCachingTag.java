/*
 * Reads the value attribute of its element as an integer into the builder's passwordCaching field.
 * It stores -1 when the attribute is absent and turns a non-integer value into a
 * PolicyParseException.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class PasswordCachingTag extends TagInterface {
    private static final SoftwareVersion since = new SoftwareVersion(0, 0, 0, 0);
    /**
     * Protected rather than private, so subclasses and other classes in this package can read the
     * attribute name.
     */
    protected static final String VALUE = "value";

    public PasswordCachingTag(String tag) {
        super(tag);
    }

    @Override
    public void parse(Node node, PolicyParamsBuilder params) throws PolicyParseException {
        NamedNodeMap attributes = node.getAttributes();
        Node attribute = attributes.getNamedItem(VALUE);
        if (attribute != null) {
            String valueString = attribute.getNodeValue();
            try {
                params.passwordCaching = Integer.parseInt(valueString);
            }
            catch (NumberFormatException e) {
                // The NumberFormatException is passed along with the message; for an element named
                // passwordCaching the message reads "Invalid value for: passwordCaching/value".
                throw new PolicyParseException("Invalid value for: " + node.getNodeName() + "/" + VALUE, e);
            }
        }
        else {
            // Set the field to a default value
            params.passwordCaching = -1;
        }

    }

    @Override
    public SoftwareVersion getSince() {
        return since;
    }

}
