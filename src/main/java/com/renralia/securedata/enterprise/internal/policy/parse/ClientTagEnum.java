package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.internal.util.ReverseEnumResolver;

/**
 * Names of the tags under clientSettings. Each constant carries the exact XML element name.
 */
public enum ClientTagEnum {
    CLIENT("client"),
    HOTMAILSUPPORT("hotmailSupport"),
    YAHOOSUPPORT("yahooSupport"),
    OWASUPORT("owaSupport"),
    OWAURL("owaURL"),
    SQUIRRELSUPPORT("squirrelSupport"),
    SQUIRRELURL("squirrelURL");
    
    private final String strValue;
    
    private ClientTagEnum(final String str) 
    {
        strValue = str;        
    }
    
    
    /**
     * Package-private accessor for the string representation of the enum.
     * @return String value of the enum
     */
    String getStrValue() 
    {
        return strValue;
    }

    
    /**
     * Built from getStrValue, so lookup keys are the XML names, not the constant names.
     */
    public static final ReverseEnumResolver<ClientTagEnum, String> strResolver
            = new ReverseEnumResolver<ClientTagEnum, String>(
                    ClientTagEnum.class,
                    ClientTagEnum::getStrValue
            );
    
    /**
     * Retrieves the enum value from the string representation. 
     * @param value The string representation of a value in the enum.
     * @return The enum value resolved for the string.
     */
    public static ClientTagEnum fromStrValue(String value) 
    {
        return strResolver.get(value);
    }        
    
    /**
     * Returns the string representation of the enum value.
     * Overrides the {@link java.lang.Enum#toString()} method.
     * @return String value of the enum
     */
    @Override
    public String toString() 
    {
        // Returns the XML name, not the constant name, so Enum.valueOf cannot read this output
        // back; fromStrValue can.
        return strValue;
    }

}
