package com.renralia.securedata.enterprise.internal.transport.fetch;

import com.renralia.securedata.enterprise.internal.domain.InvalidDomainException;

import java.util.Objects;

/**
 * This class represents "Security district" and encapsulates
 * the information used to determine validity of the people,
 * system or component.
 */
public class District {
    private String domain;
    private String serialNumber;


    /**
     * Both setters trim, and the domain is also lowercased. A null argument fails in trim with
     * NullPointerException.
     */
    public District(String domain, String serialNumber) {
        setDomain(domain);
        setSerialNumber(serialNumber);
    }

    /**
     * The parsed form neither trims nor lowercases the domain; only the serial is trimmed. So new
     * District("A.com#1") does not equal new District("a.com", "1").
     */
    public District(String qualifiedDistrict) {
        parseQualifiedDistrict(qualifiedDistrict);
    }

    /**
     * Return the domain name of the district.
     *
     * @return District domain name.
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Sets the Domain Name System (DNS) representation of the
     * district (example: security.example.com).
     * This function will convert the specified domain name to lowercase.
     *
     * @param domain  Value for the domain field.
     *
     */
    public void setDomain(String domain) {
        this.domain = domain.trim().toLowerCase();
    }

    /**
     * Return the serial number of the district.
     *
     * @return serial number of the district.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Return the serial number of the district as a long (number).
     *
     * @return serial number of the district as a long (number).
     */
    public long getSerialNumberAsLong() {
        // Throws NumberFormatException if the serial is null or not a plain decimal number.
        return Long.parseLong(getSerialNumber());
    }

    /**
     * Sets the serial number value for the district.
     *
     * @param serialNumber  Serial number of the district.
     *
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber.trim();
    }

    /**
     * Return fully-qualified "domain#district"-style name.
     *
     * @return fully-qualified "domain#district"-style name.
     */
    public String getQualifiedName() {
        // A null or empty serial yields the bare domain, e.g. "example.com". Otherwise the result
        // is "example.com#946684800".
        if (null != serialNumber && !serialNumber.isEmpty()) {
            return this.domain + "#" + this.serialNumber;
        } else {
            return this.domain;
        }
    }

    /**
     * Takes a fully-qualified "domain#district"-style name,
     * and breaks it into its domain and district number components.
     * <p>
     * The District Number component is optional.
     *
     * @param qualifiedDistrict    A fully-qualified "domain#district"-style name
     *                             (District number is optional)
     *
     */
    private void parseQualifiedDistrict(String qualifiedDistrict) {
        // Null input leaves both fields null, and validate then rejects the district.
        if (qualifiedDistrict == null) {
            this.domain = null;
            this.serialNumber = null;
            return;
        }

        // The split is on the first '#', so anything after it belongs to the serial. "a#1#2" gives
        // domain "a" and serial "1#2", which validate cannot parse.
        int hashIndex = qualifiedDistrict.indexOf("#");

        if (hashIndex < 0) {
            this.domain = qualifiedDistrict;
            this.serialNumber = null;
        } else {
            this.domain = qualifiedDistrict.substring(0, hashIndex);
            this.serialNumber = qualifiedDistrict.substring(hashIndex + 1).trim();
        }
    }

    /**
     * Validates the domain name and serial number of the district
     *
     * @throws InvalidDomainException If the district does not have a valid domain name or serial number.
     */
    public void validate() throws InvalidDomainException {
        // check if the domain name is set
        if (domain == null || domain.isBlank()) {
            throw new InvalidDomainException("domain name not set");
        }

        // check if the serial number is set
        if (serialNumber == null || serialNumber.isBlank()) {
            throw new InvalidDomainException("serial number not set");
        }

        // check if the serial number is validate
        long serial;
        try {
            serial = Long.parseLong(serialNumber);
        } catch (NumberFormatException e) {
            throw new InvalidDomainException("serial number is not a number");
        }
        // Serials below this fixed lower bound are rejected.
        if (serial < 946684800l) {
            throw new InvalidDomainException("serial number is likely not valid");
        }

        // check for canonicalized form of long representation (no leading zeros)
        if (!Long.toString(serial).equals(serialNumber)) {
            throw new InvalidDomainException("Serial number error");
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof District)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        final District that = (District) obj;
        return this.domain.equals(that.domain) && Objects.equals(this.serialNumber, that.serialNumber);
    }

    @Override
    public int hashCode() {
        // This matches equals: both fields contribute, and a null serial adds nothing, just as
        // Objects.equals treats two null serials as equal.
        int hash = this.domain.hashCode() * 57;
        if (this.serialNumber != null) {
            hash += this.serialNumber.hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        return getQualifiedName();
    }
}
