/*
 * Identifies one telemetry bucket by data format, full application identity, auth type and, for
 * password or certificate auth, the auth data. The constructor trims and validates its inputs and
 * throws VeException on null, empty or incomplete values. equals and hashCode compare all four
 * fields, so keys with equal values share one TelemetryStats entry in the aggregator's map.
 */
package com.renralia.securedata.enterprise.internal.telemetry;

import com.renralia.securedata.enterprise.ErrorCodes;
import com.renralia.securedata.enterprise.VeException;
import com.renralia.securedata.enterprise.internal.identity.ApplicationIdentity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelemetryKey implements Cloneable{

	private static final Logger log =
	        LoggerFactory.getLogger(TelemetryKey.class.getName());
	
	private String format;
	private String identity;
	private AuthType authtype;
	/**
	 * Stays null unless the auth type is UserPassword or ClientCertificate; data passed with any
	 * other type is ignored.
	 */
	private String authInfo = null;
	
	
	@Override
	public TelemetryKey clone()  {
		try {
			// Shallow field-by-field copy; the String fields are immutable.
			return (TelemetryKey) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Construct this Telemetry key
	 * 
	 */
	public TelemetryKey(String identity, String format, AuthType type, String data) throws VeException {
		// Null checks run before trim so trim never sees null. Emptiness is checked after
		// trimming, so a value of only spaces fails as empty.
		if (format == null) {
			log.error("TelemetryKey construction failed, NULL format.");
	        throw new VeException("Parameter value cannot be null: format.", ErrorCodes.ERROR_NULL_ARG);
		}
		if (identity == null) {
			log.error("TelemetryKey construction failed, NULL identity.");
			throw new VeException("Parameter value cannot be null: identity.", ErrorCodes.ERROR_NULL_ARG);
		}
		if (type == null) {
			log.error("TelemetryKey construction failed, NULL authType.");
			throw new VeException("Parameter value cannot be null: type.", ErrorCodes.ERROR_NULL_ARG);
		}

		this.format = format.trim();
		this.identity = identity.trim();
		this.authtype = type;
		this.authInfo = null;
		
        if (this.format.length() == 0) {
        	log.error("TelemetryKey construction failed, empty format.");
            throw new VeException("Parameter value cannot be null or an empty string: format.", ErrorCodes.ERROR_INVALID_ARG);
        }
        if (this.identity.length() == 0) {
        	log.error("TelemetryKey construction failed, empty identity.");
            throw new VeException("Parameter value cannot be null or an empty string: identity.", ErrorCodes.ERROR_INVALID_ARG);
        }
        // Rejects any identity that ApplicationIdentity reports as not full.
        if (!ApplicationIdentity.isFullIdentity(this.identity)) {
        	log.error("TelemetryKey construction failed, incomplete identity.");
            throw new VeException("Incomplete identity not allowed");
        }

        // data is checked for blankness after trimming but stored untrimmed, so " bob" and "bob"
        // make different keys.
        if ( authtype == AuthType.UserPassword || authtype == AuthType.ClientCertificate) {
            if ( data == null) {
            	log.error("TelemetryKey construction failed, NULL AuthInfo for specified AuthType.");
                throw new VeException("Parameter value cannot be null: data.", ErrorCodes.ERROR_NULL_ARG);
            }
            if ( data.trim().length() == 0 ) {
            	log.error("TelemetryKey construction failed, empty AuthInfo for specified AuthType.");
                throw new VeException("Parameter value cannot be null or an empty string: data.", ErrorCodes.ERROR_INVALID_ARG);
            }
            authInfo = data;
        	
        }
    }

	public String getFormat() {
		return format;
	}


	public String getIdentity() {
		return identity;
	}


	public String getAuthData() {
		return authInfo;
	}
	
	public AuthType getAuthType() {
		return authtype;
	}
	
	@Override
	public int hashCode() {
		// Uses the same four fields as equals, so equal keys hash alike and the aggregator's map
		// finds the existing entry.
		final int prime = 33;
		int result = 1;
		result = prime * result
				+ ((authtype == null) ? 0 : authtype.hashCode());
		result = prime * result + ((format == null) ? 0 : format.hashCode());
		result = prime * result
				+ ((identity == null) ? 0 : identity.hashCode());
		result = prime * result
				+ ((authInfo == null) ? 0 : authInfo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TelemetryKey other = (TelemetryKey) obj;
		if (authtype != other.authtype)
			return false;
		// format is non-null after construction, so it is compared directly without a null check.
		if (format.equals(other.format) == false) 
			return false;
		if (identity == null) {
			if (other.identity != null)
				return false;
		} else if (!identity.equals(other.identity))
			return false;
		if (authInfo == null) {
			if (other.authInfo != null)
				return false;
		} else if (!authInfo.equals(other.authInfo))
			return false;
		return true;
	}

	
	@Override
	public String toString() {
		// Includes the auth data, so a user name or certificate info appears wherever a key is
		// logged.
		return "TelemetryKey [authType=" + authtype + ", format=" + format
				+ ", identity=" + identity + ", data=" + authInfo + "]";
	}

}
