package com.renralia.securedata.enterprise.internal.policy;

import com.renralia.securedata.enterprise.VeException;
import com.renralia.securedata.enterprise.internal.district.parse.DistrictsTag;
import com.renralia.securedata.enterprise.internal.format.Format;
import com.renralia.securedata.enterprise.internal.format.FormatType;
import com.renralia.securedata.enterprise.internal.format.ProtectionType;
import com.renralia.securedata.enterprise.internal.policy.parse.ClientPolicyTag;
import com.renralia.securedata.enterprise.internal.policy.parse.Formats;
import com.renralia.securedata.enterprise.internal.policy.parse.PolicyParamsBuilder;
import com.renralia.securedata.enterprise.internal.policy.parse.TagInterface;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 ** Policy class
 ** Direct access only required to get/set the policy file
 ** For formats, defer to Formats class
 ** For policy settings, defer to PolicyParams class
 **
 */
public class Policy
{
    /** The Logger */
    private static final Logger log = LoggerFactory.getLogger( Policy.class.getName() );
    /**
     * Maps a root element name to the tag parser for it. The constructor registers only
     * "clientPolicy", so a policy document with any other root element is not parsed.
     */
    private HashMap<String, TagInterface> nodeNameList = new HashMap<>();
    /**
     * Default ceiling on tag versions, used when the builder was given no maximum software
     * version.
     */
    private static SoftwareVersion MAXSDASOFTWAREVERSION = new SoftwareVersion( 6, 9, 0, 0 );

    /**
     * Set by buildFromXMLRestricted before parsing. Tags whose "since" version is above it are
     * skipped.
     */
    private SoftwareVersion versionMax;

    // For parsing the policyParams  of the ClientPolicy
    private PolicyParams policyParams;

    // The moment the policy was created
    private Date creationTime;

    /**
     * Kept verbatim so that getPolicyInfo can rebuild the stored string and equals can compare
     * policies.
     */
    private String rawPolicyXML;
    private String rawDistrictXML;

    // The current district that the client is using
    private String currentDistrict;

    // the list of districts that the client has access to
    private ArrayList<String> districts;

    private SortedMap<String, Format> formats;

    /** Formats parser  */
    private Formats formatParser;

    /**
     * CTIME, URL and POLICY_URL_HEADER make up the stored format that getPolicyInfo writes and the
     * constructor reads back.
     */
    public static final String XML_HEADER_CTIME = "CTIME";
    public static final String XML_HEADER_URL = "URL";
    public static final String POLICY_URL_HEADER = "voltage-pp-0000";

    /**
     ** Returns the text of the first localDomains element of the policy XML,
     ** or null if there is none.
     */
    public static String extractDomain(String policyXML) throws PolicyParseException {
        Document doc = null;
        InputSource src = null;
        String domain = null;

        // Null and empty input are rejected before any parsing is attempted.
        if( policyXML == null || policyXML.length() == 0 ) {
            throw new PolicyParseException("Invalid input argument");
        }

        src = new InputSource( new StringReader( policyXML ) );

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;

        try {
            // no external entities or DTDs
            dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            dbf.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            db = dbf.newDocumentBuilder();
        } catch( ParserConfigurationException e ) {
            log.error( "Input XML string failed parsing: {}", e.getMessage() );
            throw new PolicyParseException( "Could not create DocumentBuilder", e );
        }

        try {
            doc = db.parse( src );
        } catch( SAXException se ) {
            log.error( "Input XML string failed SAX parsing: {}", se.getMessage() );
            throw new PolicyParseException( "Document parse failed for SAXException", se );
        } catch( IOException ioe ) {
            log.error( "Input XML string failed IO error: {}", ioe.getMessage() );
            throw new PolicyParseException( "Document parse failed for IOException", ioe );
        }

        // Only the document's first child is checked. If anything comes before the root element,
        // the first child is not an element and null is returned.
        Node clientPolicy = doc.getFirstChild();
        if( clientPolicy.getNodeType() == Node.ELEMENT_NODE ) {
            NodeList children = clientPolicy.getChildNodes();
            for( int i = 0; i < children.getLength(); ++i ) {
                Node child = children.item( i );
                if( child.getNodeType() == Node.ELEMENT_NODE
                        && "localDomains".equals( child.getNodeName() ) ) {
                    // Only the first localDomains child is used; any later ones are ignored.
                    domain = child.getTextContent();
                    return domain;
                }
            }
        }

        // Reached with null when no localDomains element exists.
        return domain;
    }

    /**
     ** Builder and fluid parameter setters
     */
    public static class Builder {

        /** The Logger */
        private static final Logger log = LoggerFactory.getLogger( Builder.class.getName() );

        String policyXMLString;
        String districtXMLString;
        Date creationTime;
        String domain;
        SoftwareVersion version;

        public Builder(String policyDomainName) {
            this.domain = policyDomainName;
        }

        /**
         * Called only after validate has confirmed policyXMLString is non-null and non-empty.
         */
        private boolean isFromStorage() {
            return policyXMLString.startsWith( XML_HEADER_CTIME );
        }

        @Override
        public Object clone() {
            return new Builder( this );
        }

        /**
         * Copies only the XML strings and domain. The copy has no version, so its build uses the
         * default maximum version.
         */
        public Builder(Builder that) {
            this.policyXMLString = that.policyXMLString;
            this.districtXMLString = that.districtXMLString;
            this.domain = that.domain;
        }

        /**
         * Set the policy XML source.
         * @param xml policy XML document
         * @return return builder
         */
        public Builder setPolicyXMLString(String xml) {
            this.policyXMLString = xml;
            return this;
        }

        /**
         * Set the district XML information.
         * @param info district xml document
         * @return returns builder
         */
        public Builder setDistrictXMLString(String info) {
            this.districtXMLString = info;
            return this;
        }

        /**
         * Set the maximum software version used when parsing the policy.
         * @param sv maximum software version
         * @return returns builder
         */
        public Builder setMaxSoftwareVersion(SoftwareVersion sv) {
            this.version = sv;
            return this;
        }

        /**
         * Build the Policy object using preset parameters in the builder.
         * Throws runtime exception if builder doesn't satisfy requirements
         * of the Policy object
         * @return the new Policy object
         */
        public Policy build() throws RuntimeException, VeInternalException {
            // validate must pass before construction. Otherwise the caller gets an unchecked
            // RuntimeException, not a parse exception.
            if( validate() ) {
                Policy p = Policy.buildPolicy( this );
                log.trace( "Built a new Policy object" );
                return p;
            }

            // if the build doesn't satisfy then it cannot provide a good result
            log.error( "Cannot build Policy object, Builder no satisfied, requires Policy and District info" );
            throw new RuntimeException( "Builder not satisfied, unable to construct policy object" );
        }

        /**
         * Validate that the Builder can construct a policy object
         * by reviewing the settings passed into the builder to see
         * if they are valid.  (this isn't a fully shielded builder)
         * Essentially this simply checks that we have both the policy
         * XML and the district XML data.
         *
         * @return true if the builder can produce a Policy object
         */
        private boolean validate() {
            // Without policy XML there is nothing to parse.
            if( policyXMLString == null || policyXMLString.length() == 0 ) {
                log.warn( "Builder is not valid, lacks policy XML data" );
                return false;
            }

            // make an excpetion for a district XML string if this is coming from
            // the domain storage
            if( districtXMLString == null || districtXMLString.length() == 0 ) {
                // A stored string already carries its district XML between "::" separators, so a
                // separate district string is not required.
                if( isFromStorage() ) {
                    return true;
                }
                log.warn( "Builder is not valid, lacks district xml data" );
                return false;
            }

            return true;
        }
    }

    /**
     ** Constructs the Policy from the settings of the builder
     */
    private Policy(Builder builder) throws VeInternalException {
        String districtString;
        String policyString;
        String xmlDistrictString = builder.districtXMLString;
        String xmlPolicyString = builder.policyXMLString;

        log.debug( "Constructing Policy object for {}", builder.domain );
        // Duplicates the validate check so the constructor also holds when it is reached without
        // validate.
        if( builder.policyXMLString == null ) {
            log.error( "Input policy XML source is null, can't create Policy" );
            throw new PolicyParseException( "Can't create Policy object, input XML string is null" );
        }

        // split off the first part
        // TODO: add sanity in case we get a badly formed string
        // did we get the formatting or is it just pure XML?
        if( xmlPolicyString.startsWith( XML_HEADER_CTIME ) ) {
            // i is the first "::", which ends the time segment. The time and URL segments must
            // never contain "::".
            int i = xmlPolicyString.indexOf( "::" );
            // The +1 skips the '='. "CTIME=" is 6 characters, so the time text starts at index 6
            // and ends at i.
            String timeString = xmlPolicyString.substring( XML_HEADER_CTIME.length() + 1, i );

            // Must match the pattern and UTC zone used by getPolicyInfo, or stored policies fail
            // to parse here.
            SimpleDateFormat f = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss z" );
            f.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
            try {
                creationTime = f.parse( timeString );
            } catch(ParseException ex) {
                log.error( "Policy file is corrupted" );
                throw new PolicyParseException( "Policy file corrupted unable to read", ex );
            }

            // point to the next one
            int j = xmlPolicyString.indexOf( "::", i + 2 );
            xmlPolicyString.substring( XML_HEADER_URL.length() + 1, j );

            // 2 colons for the start, 2 for the end
            i = xmlPolicyString.indexOf( "::", j + 2 );
            districtString = xmlPolicyString.substring( j + 2, i );
            policyString = xmlPolicyString.substring( i + 2 );
        } else {
            if( xmlDistrictString == null ) {
                log.error( "Input district XML source is null, can't create Policy" );
                throw new PolicyParseException( "Can't create Policy object, input XML string is null" );
            }

            districtString = xmlDistrictString;
            // Policy fetched fresh, so its age is counted from now.
            creationTime = new Date(); //Now.
            policyString = xmlPolicyString;
        }

        // create the parse list
        nodeNameList.put( "clientPolicy", new ClientPolicyTag( "clientPolicy" ) );

        // attempt to parse the XML
        SoftwareVersion maxVersion = MAXSDASOFTWAREVERSION;
        // UI's current maximum client policy version
        if( builder.version != null ) {
            maxVersion = builder.version;
        }

        // Must run before check(), because the expiry tests read policyParams.
        buildFromXMLRestricted( new InputSource( new StringReader( policyString ) ), maxVersion );

        // parse the district settings
        DistrictsTag districtObj = new DistrictsTag();
        // Districts are always parsed from the district segment, whether it was stored or passed
        // in.
        districtObj.parse( districtString );

        // move the list into place
        districts = districtObj.getDistrictsList();

        // The first district becomes current. An empty list makes get(0) throw
        // IndexOutOfBoundsException.
        currentDistrict = districts.get( 0 );
        rawPolicyXML = policyString;
        rawDistrictXML = districtString;

        // Parse the Formats
        log.debug( "Now parse the formats in the Policy file" );
        formatParser = new Formats();
        // Formats come from the same policy XML that the parameters were parsed from.
        formatParser.buildFromXML( policyString );

        // Check to make sure we're not expired, now that we've setup
        check();
        log.debug( "Policy file has been processed successfully" );
    }

    /**
     ** Wrapper to just build the policy object more traditionally.
     **
     * @throws VeInternalException
     */
    private static Policy buildPolicy(Builder builder) throws VeInternalException {
        return new Policy( builder );
    }

    /**
    ** Copy constructor
    **
    */
    public Policy( Policy that ) throws VeException, PolicyExpiredException
    {
        // Refuses to copy a hard-expired policy.
        that.check();

        // policyParams *is* immutable so it's harmless to share it
        this.versionMax = that.versionMax;
        this.policyParams = that.policyParams;
        this.creationTime = that.creationTime;
        this.rawPolicyXML = that.rawPolicyXML;
        this.rawDistrictXML = that.rawDistrictXML;
        this.currentDistrict = that.currentDistrict;
        if( that.districts != null )
        {
            this.districts = new ArrayList<String>( that.districts );
        }

        if( that.nodeNameList != null )
        {
            // Shallow copy. The TagInterface instances are shared with the source.
            this.nodeNameList = new HashMap<String, TagInterface>( that.nodeNameList );
        }

        // formats *are* mutable so we need to copy it
        formatParser = new Formats( that.formatParser );
    }

    /*
    ** Returns true if the policy has expired, false if not
    */
    public boolean isExpired()
    {
        // Unlike isHardExpired, true here can also mean only that a refresh is due. check() still
        // lets such a policy be used.
        Instant requestTime = Instant.now();
        Instant policyCreateTime = this.creationTime.toInstant();

        // This means Policy doesn't expire
        if( this.policyParams.getPolicyHardExpirationSecs() == 0 )
            return false;

        // Hard expiry takes precedence over the refresh test.
        if( isHardExpired() )
            return true;

        // a refresh is requested when the request-time is past
        // just return true so the caller knows to go get a new one
        if( this.policyParams.getPolicyRefreshIntervalSecs() >= 0 && requestTime.isAfter( policyCreateTime.plusSeconds( this.policyParams.getPolicyRefreshIntervalSecs() ) ) )
        {
            // With refresh interval 3600, this is true once more than 3600 s have passed since
            // creation. A negative interval disables this test.
            return true;
        }

        // not expired
       return false;
    }

    public boolean isHardExpired()
    {
        // A hard expiration of 0 overrides both checks below, even the negative refresh rate.
        Instant requestTime = Instant.now();
        Instant policyCreateTime = this.creationTime.toInstant();

        // This means Policy doesn't expire
        if( this.policyParams.getPolicyHardExpirationSecs() == 0 )
            return false;

        // See if we expired from a COMM error, next check on policy hard expiry
        // If negative refresh time is set to 0 then we always expired
        if( this.policyParams.getParamRefreshRateNegative() != -1 && requestTime.isAfter( policyCreateTime.plusSeconds( this.policyParams.getParamRefreshRateNegative() ) ) )
        {
            return true;
        }
        // Only positive values expire here. A negative hard expiration skips this check.
        if( this.policyParams.getPolicyHardExpirationSecs() > 0 && requestTime.isAfter( policyCreateTime.plusSeconds( this.policyParams.getPolicyHardExpirationSecs() ) ) )
        {
            return true;
        }

        return false;
    }

    /**
    ** Makes sure the Policy is useable
    **
    */
    public void check() throws PolicyExpiredException
    {
        // Guard used by every accessor that hands out policy contents.
        if( isHardExpired() )
            throw new PolicyExpiredException( "Policy has expired." );
    }

    /*
    ** Return the current policy in its stored format
    ** Current format is
    **
    **  CTIME=yyyy-MM-dd HH:mm:ss z::URL=https://voltage-pp-0000<District Domain Name>::<districtXML>::<policyXML>
    ** Where:
    **   CTIME - is the creation time of the policy (in UTC)
    **   District Domain Name - the Policy District Domain name
    **   districtXML - the district info passed in
    **   policyXML - the XML returned from the server
    */
    public String getPolicyInfo() throws PolicyExpiredException
    {
        // An expired policy cannot be serialized for storage.
        check();

        SimpleDateFormat f = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss z" );
        f.setTimeZone( TimeZone.getTimeZone( "UTC" ) );

        // The constructor reads this layout back by splitting on "::".
        return XML_HEADER_CTIME + "=" + f.format( this.creationTime )
                + "::" + XML_HEADER_URL + "=https://" + POLICY_URL_HEADER + this.policyParams.getDistrictDomainName()
                + "::" + this.rawDistrictXML
                + "::" + this.rawPolicyXML;
    }

    //
    // Parses the policy parameters from the incoming policy XML string,
    // only handling tags supported up to the given maximum version
    //
    private void buildFromXMLRestricted( InputSource is, SoftwareVersion maxVersion )
            throws PolicyParseException
    {
        Document doc = null;

        log.debug( "Parsing policyParams from policy xml string" );

        // Recorded before parsing so the tag version filter below sees it.
        versionMax = maxVersion;

        // A null source gets an unchecked RuntimeException rather than PolicyParseException.
        if( is == null )
        {
            log.error( "Input XML source is NULL" );
            throw new RuntimeException( "InputSource is null" );
        }

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;

        // Doing the parsing
        try
        {
            // no external entities or DTDs
            dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            // Same entity and DTD restrictions as in extractDomain.
            dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            dbf.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            db = dbf.newDocumentBuilder();
        }
        catch ( ParserConfigurationException e )
        {
            log.error( "Input XML string failed parsing: {}", e.getMessage() );
            throw new PolicyParseException( "Could not create DocumentBuilder" );
        }

        try
        {
            doc = db.parse( is );
        }
        catch ( SAXException se )
        {
            log.error( "Input XML string failed SAX parsing: {}", se.getMessage() );
            throw new PolicyParseException( "Document parse failed for SAXException" );
        }
        catch ( IOException ioe )
        {
            log.error( "Input XML string failed IO error: {}", ioe.getMessage() );
            throw new PolicyParseException( "Document parse failed for IOException" );
        }

        // The builder gets this Policy, which is still being constructed, so PolicyParams can
        // point back to it.
        PolicyParamsBuilder paramBuilder = new PolicyParamsBuilder( maxVersion, this );

        // parse the policy settings
        Node clientPolicy = doc.getFirstChild();
        // If the document does not start with an element, or the root is not registered, nothing
        // is parsed. policyParams is still built from the empty builder.
        if( clientPolicy.getNodeType() == Node.ELEMENT_NODE )
        {
            TagInterface tagInterface = this.nodeNameList.get( clientPolicy.getNodeName() );
            // only parse if exists and version is equal to or less than the current
            if( tagInterface != null && tagInterface.getSince().compareTo( versionMax ) <= 0 )
            {
                tagInterface.parse( clientPolicy , paramBuilder );
            }
        }

        // builds it into a complete policy parameter object
        policyParams = PolicyParams.buildPolicyParams( paramBuilder );
        log.debug( "Parsed policy XML string for policyParams" );
    }

    /*
    ** Return the policy authorization object
    */
    public PolicyParams getPolicyParams() throws PolicyExpiredException
    {
        check();
        return policyParams;
    }

    /*
    ** Return the format
    **
    */
    public Format getFormat( String formatName ) throws PolicyExpiredException
    {
        check();
        return formatParser.getFormat( formatName );
    }

    /*
    ** Return the ArrayList<String> of valid Format names
    **
    */
    public ArrayList<String> getFormatNames( FormatType typeFilter, ProtectionType protectionFilter ) throws PolicyExpiredException
    {
        check();
        return formatParser.getFormatNames( typeFilter, protectionFilter );
    }


    /*
    ** Returns the number of formats in the current policy
    **
    */
    public Integer getFormatCount() throws VeException, PolicyExpiredException
    {
        check();
        return formatParser.getFormatsCount();
    }


    /*
    ** Returns the current/active district
    */
    public String getCurrentDistrict() throws VeException, PolicyExpiredException
    {
        check();
        return currentDistrict;
    }

    /*
    ** Returns our district list
    */
    public ArrayList<String> getDistricts() throws VeException, PolicyExpiredException
    {
        // Each call returns a new copy, so callers cannot change the stored list.
        check();

        // return a copy of everything so it can't be manipulated
        return new ArrayList<String>( districts );
    }

    /*
    ** Return the Policy domain name
    */
    public String getDomain()
    {
        // Unlike the checked accessors, this works on an expired policy.
        return this.policyParams.getDistrictDomainName();
    }

    ////////////////////////////////////////////////////
    // Convenience functions that access the policy parameters
    ////////////////////////////////////////////////////

    /**
    ** Requested policy refresh interval in seconds
    **
    */
    public long getPolicyRefreshInterval()
    {
        // Convenience getters like this one do no expiry check.
        return this.policyParams.getPolicyRefreshIntervalSecs();
    }

    /**
    ** Hard expiration of the policy in seconds
    */
    public long getPolicyHardExpiration()
    {
        return this.policyParams.getPolicyHardExpirationSecs();
    }

    /**
    ** KeyRefresh interval / refresh / reauth-refresh
    */
    public long getKeyReAuthInterval()
    {
        return this.policyParams.getKeyRefreshIntervalSecs();
    }

    /**
    ** KeyRefresh hard expiration
    */
    public long getKeyHardExpiration()
    {
        return this.policyParams.getKeyRefreshHardExpirationSecs();
    }

    /**
    ** ParamRefresh positive cache in seconds
    **
    */
    public long getPositiveRefreshRate()
    {
        return this.policyParams.getParamRefreshRatePositive();
    }

    /**
    ** ParamRefresh negative cache in seconds
    **
    */
    public long getNegativeRefreshRate()
    {
        return this.policyParams.getParamRefreshRateNegative();
    }

    /**
     ** Telemetry destination URL or "" if no server has been defined
     */
    public String getTelemetryUrl()
    {
        // Maps the null "no reporting" value to "".
        return (this.policyParams.getTelemetryUrl() == null) ? "" : this.policyParams.getTelemetryUrl();
    }

    /**
     ** The interval that the client accumulates telemetry data
     ** for submission to the server.
     */
    public long getTelemetryInterval()
    {
        return this.policyParams.getTelemetryInterval();
    }

    /**
     * Get the creation time of the policy.
     * @return the creation time of the policy
     */
    public Date getCreationTime() {
        return this.creationTime;
    }

    /**
     * Returns true if the raw policy and district XML are the same.
     * @param that the policy to compare with
     * @return true if both policies hold the same XML
     */
    public boolean equals(Policy that)
    {
        // This overloads rather than overrides Object.equals, so collections and Object-typed
        // calls still use identity.
        if( that == this )
        {
            return true;
        }

        // Only the raw XML is compared. Creation times may differ.
        if( this.rawPolicyXML.equals( that.rawPolicyXML )
                && this.rawDistrictXML.equals( that.rawDistrictXML ) )
        {
            return true;
        }

        return false;
    }
}
