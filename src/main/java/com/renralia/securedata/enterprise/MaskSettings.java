package com.renralia.securedata.enterprise;

import com.renralia.securedata.enterprise.internal.format.CustomMaskInfo;

/**
 * Each MaskSettings object holds masking directive to be used to mask the plain textual data. It is
 * also used to hold the information on multimask settings for the format. The most important member
 * variables of the class are listed below:
 *
 * - showLeading : Show up to this number of leading digits
 *
 * - showTrailing : Show up to this number of trailing digits
 *
 * - maskCharacter : Character to use for masking
 *
 * - authRuleID : Alpha-numeric string value indicating the authorization rule ID that applies
 *
 */
class MaskSettings
{
    /**
     * Constructor of the class which initializes the member variables with the specified values.
     *
     * @param showLeading       - Show digits in the beginning of the data
     * @param showTrailing      - Show digits in the end of the data
     * @param maskCharacter     - Character code to use for masking
     * @param authRuleId        - Authorization rule id
     */
    MaskSettings(int showLeading, int showTrailing, int maskCharacter,
                 String authRuleId)
    {
        this.showLeading = showLeading;
        this.showTrailing = showTrailing;
        // The int is narrowed to its low 16 bits, so 0x1002A is stored as 0x2A ('*').
        this.maskCharacter = (char)maskCharacter;
        this.authRuleId = authRuleId;
    }

    /**
     * Creates mask settings from the given CustomMaskInfo.
     *
     * @param mask             - CustomMaskInfo object to copy
     */
    MaskSettings(final CustomMaskInfo mask)
    {
        showLeading = mask.getShowLeading();
        showTrailing = mask.getShowTrailing();
        authRuleId = mask.getAuthRuleId();
        maskCharacter = mask.getMaskCharacter();
    }

    /**
     * Returns the number of characters to show from the start of the data.
     *
     * @return                  - Number of characters
     */
    int getShowLeading()
    {
        return showLeading;
    }

    /**
     * Returns the number of characters to show from the end of the data.
     *
     * @return                  - Number of characters
     */
    int getShowTrailing()
    {
        return showTrailing;
    }

    /**
     * Returns the masking character to use.
     *
     * @return                  - Character for masking data
     */
    char getMaskCharacter()
    {
        return maskCharacter;
    }

    /**
     * Returns the authorization rule id to use.
     *
     * @return                  - Authorization rule id
     */
    String getAuthRuleId()
    {
        return authRuleId;
    }

    /**
     * Check whether the given MaskSettings is equal to the current object or not.
     *
     * @param obj                   - The given MaskSettings object.
     *
     * @return                      - Whether the objects are equal or not
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean isEquals = false;
        
        // A null argument would pass the cast below and then fail on field access, so it is
        // rejected here.
        if (obj == null)
        {
            return false;
        }
        // Any object that is not a MaskSettings fails the cast and compares unequal rather than
        // throwing.
        try
        {
            MaskSettings settingsObj = (MaskSettings)obj;

            // All four fields must match; hashCode combines the same four, so equal objects always
            // get equal hashes.
            isEquals = (showLeading == settingsObj.showLeading && showTrailing == settingsObj.showTrailing
                        && maskCharacter == settingsObj.maskCharacter && Util.isEqual(authRuleId, settingsObj.authRuleId));
        }
        catch (ClassCastException e)
        {
            isEquals = false;
        }

        return isEquals;
    }

    /**
     * Returns a hashcode value for the object created.
     *
     * @return          - HashCode value for the Object of the class created
     */
    @Override
    public int hashCode()
    {
        // Overflow wraps silently, which is harmless for a hash. For example, 2, 4, '*' (42) and a
        // null rule id give ((2*33+4)*33+42)*33+0 = 77616.
        int hash = showLeading;

        hash = (hash * 33) + showTrailing;

        hash = (hash * 33) + maskCharacter;

        // A null authRuleId contributes 0, the same as the null handling used for equality.
        hash = (hash * 33) + ((authRuleId == null) ? 0 : authRuleId.hashCode());

        return hash;
    }

    /**
     * Creates a String object with the member variable values.
     *
     * @return                  - String contain member variables values.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("showLeading               = ");
        sb.append(showLeading);
        sb.append("\n");

        sb.append("showTrailing              = ");
        sb.append(showTrailing);
        sb.append("\n");

        sb.append("maskCharacter             = ");
        sb.append(maskCharacter);
        sb.append("\n");

        sb.append("authRuleId                = ");
        sb.append(authRuleId);
        sb.append("\n");

        return sb.toString();
    }

    /**
     * Both constructors assign all four fields, so these initial values are always replaced.
     */
    private int showLeading = -1;             /* Number of characters to show from the start of the data                                                                            */
    private int showTrailing = -1;            /* Number of characters to show from the end of the data                                                                             */
    private char maskCharacter = '\0';        /* Character used for masking                                                                                                         */
    private String authRuleId = null;         /* The authorization rule applied                                                                                                     */
}
