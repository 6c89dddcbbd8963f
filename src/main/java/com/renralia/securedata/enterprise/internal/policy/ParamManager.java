/*
 * Resolves a district parameter for a domain name that may carry a district number after '#'. A
 * cached value is returned when there is one; otherwise the context's domain is reached and an
 * empty string comes back.
 */
package com.renralia.securedata.enterprise.internal.policy;

import com.renralia.securedata.enterprise.LibraryContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ParamManager {
    private final static Logger log = LoggerFactory.getLogger( ParamManager.class.getName() );
    private LibraryContext libCtx;

    public ParamManager( LibraryContext libContext ) {
        libCtx = libContext;
    }

    public String getDistrictParam( String domainName, String districtNumber ) {
        String districtInfo = null;
        String localPolicyFile = null;
        String districtXML = null;

        districtInfo = checkCacheForParamObject( domainName, districtNumber );

        // A cache hit returns at once and skips the domain access below.
        if ( districtInfo != null ) {
            return districtInfo;
        }

        // If the context's domain is null, this throws a NullPointerException before the empty
        // result is returned.
        libCtx.getDomain().getTransportCtx();

        return "";
    }

    public String getDistrictParam( final String domainName ) {
        String unqualifiedDomainName = null;
        String districtNumber = null;

        // With "corp#3" the domain is "corp" and the district "3". The limit of -1 keeps the
        // trailing empty string, so "corp#" gives an empty district. For "a#b#c" only "a" and "b"
        // are used.
        if ( domainName.contains( "#" ) ) {
            String[] result = domainName.split( "#", -1 );
            districtNumber = result[1];
            unqualifiedDomainName = result[0];
        } else {
            // Without '#', the district number stays null.
            unqualifiedDomainName = domainName;
        }

        return getDistrictParam( unqualifiedDomainName, districtNumber );
    }

    private String checkCacheForParamObject( String unqualifiedDomainName, String distictNumber ) {
        return null;
    }
}
