package com.renralia.securedata.enterprise.internal.util.asn;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ASN1_GeneralizedTime extends ASN1_Object {

    private Date theDate;

    public ASN1_GeneralizedTime() {
        this.tag = ASN1_Object.TagType.GeneralizedTime.getValue();
    }

    public ASN1_GeneralizedTime(String _zTimeString) {
        this.tag = ASN1_Object.TagType.GeneralizedTime.getValue();
        setZTimeString(_zTimeString);
    }

    @Override
    public byte[] getBytes() {
        // Requires a date to be set, because formatting a null Date throws. The bytes use the
        // platform default charset.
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
        // The 'Z' is matched as a literal character, so the time zone applied is the formatter's
        // default.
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
