package com.renralia.hv;

/**
 * {@link HV} implementation which tokenizes nine-digit Social Security
 * numbers.
 */
public class HvSSN extends HvDecimal {

    public enum MODE {

        /** Only the first five digits are processed; the last four stay in
         * the clear.
         */
        PROCESS_FIRST_5(0),
        /** All nine digits are processed. */
        PROCESS_FULL_NUMBER(1);

        private int value;

        MODE(int value) {
            this.value = value;
        }
    }

    /**
     * @see #create()
     */
    protected HvSSN() {
        super();
        // Minimum and maximum are both 9, so only input of exactly nine digits is accepted.
        this.setMinAcceptableLength(9);
        this.setMaxAcceptableLength(9);
    }

    /**
     * @return the constructed HvSSN instance.
     * @throws HvException if an initialization error occurs
     * @see #setMode(com.renralia.hv.HvSSN.MODE)
     */
    public static HvSSN create() throws HvException {
        return new HvSSN();
    }

    /**
     * Configure the HvSSN instance to operate in PROCESS_FIRST_5 or
     * PROCESS_FULL_NUMBER mode.
     *
     * @param mode specifies which digits of the SSN are processed
     * @throws HvException if an internal error occurs
     */
    public void setMode(MODE mode) throws HvException {
        // A null mode throws NullPointerException from this switch.
        switch (mode) {
            case PROCESS_FIRST_5:
                // Setting (0, 4) matches PROCESS_FIRST_5: the last four digits stay in the clear.
                this.setClearDigits(0, 4);
                break;
            case PROCESS_FULL_NUMBER:
                this.setClearDigits(0, 0);
                break;
            default:
                break;
        }
    }
}
