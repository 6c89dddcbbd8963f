/*
 * Holds one district's parameter data with its qualified name, type, creation time and policy, and
 * converts it to and from a single "::"-separated storage string. The main constructor tells the
 * two forms apart by a leading "CTIME=". Stored text is parsed by parseFromStorage, while raw data
 * is taken as given and stamped with the current time. toStorage writes the same four-part layout
 * that parseFromStorage reads, so a stored object reloads with its name, type and data. The
 * creation time comes back at whole-second precision, since the pattern has no milliseconds.
 */
package com.renralia.securedata.enterprise.internal.district;

import com.renralia.securedata.enterprise.internal.policy.Policy;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Paramaters for a District
 *
 */
public class DistrictParams {
    private static final Logger log = LoggerFactory.getLogger(DistrictParams.class.getName());

    private static SoftwareVersion MAXSDASOFTWAREVERSION = new SoftwareVersion(6, 3, 0, 0);

    public static final String XML_DISTRICT = "DISTRICT";
    public static final String XML_DISTRICT_TYPE = "TYPE";

    private String paramData;
    private DistrictType paramType;

    private String qualifiedDistrictName;

    private Date creationTime;

    private Policy policy;

    /**
     * The lower-case toString output is the spelling written to and read from the TYPE field, so
     * "pem" and "ietf" are accepted but "PEM" is not.
     */
    public enum DistrictType {
        PEM,
        IETF;

        @Override
        public String toString() {
            return super.toString().toLowerCase(Locale.ENGLISH);
        }
    }

    /**
     * Both forms require non-empty data and a non-null policy. In the stored form the name and
     * type arguments are ignored, and the values read from the string are kept instead.
     */
    public DistrictParams(String paramData, String qualifiedDistrictName, DistrictType type, Policy policy)
            throws DistrictParseException {
        if (paramData == null || paramData.length() == 0) {
            throw new DistrictParseException("Raw district information is null or empty");
        }
        if (policy == null) {
            throw new DistrictParseException("Policy object is null");
        }

        // The check is case-sensitive and anchored at the start, so raw data that itself begins
        // with "CTIME=" is parsed as stored text.
        if (paramData.startsWith("CTIME=")) {
            parseFromStorage(paramData);
        } else {
            this.paramData = paramData;
            this.paramType = type;
            this.qualifiedDistrictName = qualifiedDistrictName;
            this.creationTime = new Date();
        }

        this.policy = policy;

        log.debug("Created DistrictParams object for {}, type: {}", this.qualifiedDistrictName, this.paramType.toString());
    }

    /**
     * Copies field references, so the copy shares the same Date and Policy instances as the
     * original.
     */
    public DistrictParams(DistrictParams that) {
        this.paramData = that.paramData;
        this.paramType = that.paramType;
        this.qualifiedDistrictName = that.qualifiedDistrictName;
        this.creationTime = that.creationTime;
        this.policy = that.policy;
    }

    public String getParamData() {
        return paramData;
    }

    public DistrictType getParamType() {
        return paramType;
    }

    public String getQualifiedDistrictName() {
        return qualifiedDistrictName;
    }

    /**
     * Reads the first three "::"-separated tokens in a fixed order (CTIME, DISTRICT, TYPE), each
     * as name=value, and keeps the rest as the data. Example: "CTIME=<utc
     * time>::DISTRICT=<name>::TYPE=pem::<data>".
     */
    private void parseFromStorage(String data) throws DistrictParseException {
        // The limit of 4 keeps any later "::" inside the data, so
        // "CTIME=t::DISTRICT=d::TYPE=ietf::a::b" yields the data "a::b". Input with fewer than
        // four parts, such as one with no data part, is rejected.
        String[] tokens = data.split("::", 4);
        if (tokens.length < 4) {
            throw new DistrictParseException("Malformed District XML data");
        }

        for (int i = 0; i < 3; i++) {
            // The limit of 2 splits only at the first "=", so a value may itself contain "=".
            String[] pair = tokens[i].split("=", 2);
            if (pair.length < 2) {
                throw new DistrictParseException("Malformed District XML data");
            }
            String name = pair[0];
            String value = pair[1];

            switch (i) {
            case 0:
                if (name.equals("CTIME")) {
                    // Uses the same pattern and UTC zone as toStorage, so times written there
                    // parse back here.
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                    f.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        this.creationTime = f.parse(value);
                    } catch (ParseException ex) {
                        log.error("District params data is corrupted");
                        throw new DistrictParseException("District params file corrupted unable to read", ex);
                    }
                } else {
                    throw new DistrictParseException("Malformed District XML data");
                }
                break;
            case 1:
                if (name.equals(DistrictParams.XML_DISTRICT)) {
                    this.qualifiedDistrictName = value;
                } else {
                    throw new DistrictParseException("Malformed District XML data");
                }
                break;
            case 2:
                if (name.equals(DistrictParams.XML_DISTRICT_TYPE)) {
                    if (value.equals(DistrictParams.DistrictType.PEM.toString())) {
                        this.paramType = DistrictParams.DistrictType.PEM;
                    } else if (value.equals(DistrictParams.DistrictType.IETF.toString())) {
                        this.paramType = DistrictParams.DistrictType.IETF;
                    } else {
                        throw new DistrictParseException("Malformed District XML data");
                    }
                } else {
                    throw new DistrictParseException("Malformed District XML data");
                }
                break;
            default:
                break;
            }
        }
        this.paramData = tokens[3];
    }

    public boolean isExpired() {
        return false;
    }

    /**
     * The output starts with "CTIME=", which is what makes the constructor send it back through
     * parseFromStorage.
     */
    public String toStorage() {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        sb.append("CTIME=" + f.format(this.creationTime) + "::");
        sb.append(DistrictParams.XML_DISTRICT + "=" + this.qualifiedDistrictName + "::");
        sb.append(DistrictParams.XML_DISTRICT_TYPE + "=" + this.paramType.toString() + "::");
        sb.append(this.paramData);

        return sb.toString();
    }
}
