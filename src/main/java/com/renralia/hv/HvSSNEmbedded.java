package com.renralia.hv;

/**
 * {@link HvSSN} with embedding enabled.
 */
public class HvSSNEmbedded extends HvSSN implements HvEmbedded {

    /**
     * @throws HvException if embedding cannot be enabled
     * @see #create()
     */
    protected HvSSNEmbedded() throws HvException {
        super();
        // Runs after the HvSSN constructor has fixed the length to nine digits.
        this.enableEmbedding();
    }

    /**
     * @return the constructed HvSSNEmbedded instance.
     * @throws HvException if the constructor fails
     */
    public static HvSSNEmbedded create() throws HvException {
        return new HvSSNEmbedded();
    }
}
