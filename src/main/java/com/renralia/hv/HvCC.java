package com.renralia.hv;

public class HvCC extends HvDecimal {
    protected HvCC() {
        // use the Decimal implementation, with length
        // limits for credit card numbers
        setMinAcceptableLength(12);
        setMaxAcceptableLength(50);
    }

    public static HvCC create() throws HvException { return new HvCC(); }
}
