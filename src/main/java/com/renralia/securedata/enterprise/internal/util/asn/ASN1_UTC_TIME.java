package com.renralia.securedata.enterprise.internal.util.asn;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Uses the same four-digit-year pattern as ASN1_GeneralizedTime; only the tag differs.
 */
public class ASN1_UTC_TIME extends ASN1_Object {

    private Date theDate;

    public ASN1_UTC_TIME() {
        this.tag = ASN1_Object.TagType.UTCTime.getValue();
    }

    @Override
    public byte[] getBytes() {
        // Requires a date to be set. The bytes use the platform default charset.
        return getZTimeString().getBytes();
    }

    @Override
    public void setBytes(byte[] _value) {
        this.setZTimeString(new String(_value));
    }

    public void setTime(Date _date) {
        theDate = _date;
    }

    public Date getTime() {
        return theDate;
    }

    public void setZTimeString(String _value) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss'Z'");

        try {
            theDate = sdf.parse(_value);
        } catch (ParseException e) {
        }

    }

    public String getZTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        return sdf.format(theDate);
    }
}
