/*
 * Stores a Date and converts it to and from UTCTime content octets using a two-digit year.
 */
package com.renralia.securedata.enterprise.internal.util.asn;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The UTCTime form, a two-digit year (YYMMDDhhmmssZ) read and written in UTC.
 */
public class ASN1_UTC_TIME extends ASN1_Object {

    /**
     * Null until setTime or setBytes runs, and getZTimeString needs it to be set.
     */
    private Date theDate;

    public ASN1_UTC_TIME() {
        this.tag = ASN1_Object.TagType.UTCTime.getValue();
    }

    @Override
    public byte[] getBytes() {
        // Uses the default charset for text that is only ASCII digits and 'Z'.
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

    public void setZTimeString(String _value) throws ASN1_Exception {
        // A string without the literal trailing Z, or with fractional seconds, fails to parse and
        // raises ASN1_Exception.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // From 1950-01-01: a year of 50 to 99 is 19YY, 00 to 49 is 20YY.
        sdf.set2DigitYearStart(new Date(-631152000000L));

        try {
            theDate = sdf.parse(_value);
        } catch (ParseException e) {
            throw new ASN1_Exception("Invalid UTCTime: " + _value);
        }

    }

    public String getZTimeString() {
        // Writes the year modulo 100 without applying the parse window, so a year such as 2050 is
        // written as "50" and reads back in the 1900s; only years inside the window survive a
        // round trip.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(theDate);
    }
}
