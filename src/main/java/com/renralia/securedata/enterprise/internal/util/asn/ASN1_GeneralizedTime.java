/*
 * Holds an ASN.1 GeneralizedTime as a Date and converts it to and from content bytes in the form
 * of fourteen digits plus Z, always read and written in UTC.
 */
package com.renralia.securedata.enterprise.internal.util.asn;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ASN1_GeneralizedTime extends ASN1_Object {

    /**
     * Stays null until a string constructor, setTime or setBytes supplies it, and getZTimeString
     * formats whatever is stored here.
     */
    private Date theDate;

    public ASN1_GeneralizedTime() {
        this.tag = ASN1_Object.TagType.GeneralizedTime.getValue();
    }

    public ASN1_GeneralizedTime(String _zTimeString) throws ASN1_Exception {
        this.tag = ASN1_Object.TagType.GeneralizedTime.getValue();
        setZTimeString(_zTimeString);
    }

    @Override
    public byte[] getBytes() {
        // Uses the platform default charset, which is enough here because the formatted text is
        // only ASCII digits and 'Z'.
        return getZTimeString().getBytes();
    }

    @Override
    public void setBytes(byte[] _value) throws ASN1_Exception {
        this.setZTimeString(new String(_value));
    }

    public void setTime(Date _date) {
        theDate = _date;
    }

    public Date getTime() {
        return theDate;
    }

    /**
     * Only whole seconds with a literal trailing Z match the pattern, so fractional seconds or a
     * numeric offset in place of Z make the parse fail and raise ASN1_Exception.
     */
    public void setZTimeString(String _value) throws ASN1_Exception {
        // The 'Z' is matched as a literal character, so the formatter is set to UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            theDate = sdf.parse(_value);
        } catch (ParseException e) {
            throw new ASN1_Exception("Invalid GeneralizedTime: " + _value);
        }
    }

    public String getZTimeString() {
        // Milliseconds in theDate are not written, so a getBytes then setBytes round trip keeps
        // only whole seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(theDate);
    }
}
