/*
 * Reads a policy XML document into a name-sorted map of Format objects. buildFromXML parses the
 * XML and collects keyGroup and format elements from each PolicySection element directly under the
 * root. It builds every key group before any format, so a format can refer to a group by name, and
 * then swaps the new map in whole. getFormat, getFormatNames and getFormatsCount read that map.
 * The XML is kept so the copy constructor can rebuild an independent set by parsing it again.
 */
package com.renralia.securedata.enterprise.internal.policy.parse;

import com.renralia.securedata.enterprise.VeException;
import com.renralia.securedata.enterprise.internal.format.ChecksumOption;
import com.renralia.securedata.enterprise.internal.format.CustomRule;
import com.renralia.securedata.enterprise.internal.format.Format;
import com.renralia.securedata.enterprise.internal.format.FormatBoolean;
import com.renralia.securedata.enterprise.internal.format.FormatCC;
import com.renralia.securedata.enterprise.internal.format.FormatDate;
import com.renralia.securedata.enterprise.internal.format.FormatEmbeddedVLS;
import com.renralia.securedata.enterprise.internal.format.FormatFactory;
import com.renralia.securedata.enterprise.internal.format.FormatNumber;
import com.renralia.securedata.enterprise.internal.format.FormatSFS_VLS;
import com.renralia.securedata.enterprise.internal.format.FormatSSN;
import com.renralia.securedata.enterprise.internal.format.FormatType;
import com.renralia.securedata.enterprise.internal.format.KeyGroup;
import com.renralia.securedata.enterprise.internal.format.KeyNumber;
import com.renralia.securedata.enterprise.internal.format.MaskInfo;
import com.renralia.securedata.enterprise.internal.format.PolicySection;
import com.renralia.securedata.enterprise.internal.format.ProtectionType;
import com.renralia.securedata.enterprise.internal.identity.ApplicationIdentity;
import com.renralia.securedata.enterprise.internal.identity.InvalidIdentityException;
import com.renralia.securedata.enterprise.internal.policy.PolicyParseException;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 ** Formats class
 ** Parses the formats of the policy XML: the format and keyGroup elements inside the
 ** section elements (named by PolicySection) under the root element
 */
public class Formats
{
    /** The Logger */
    private static final Logger log = LoggerFactory.getLogger( Formats.class.getName() );

    /** The built formats by name */
    private SortedMap<String, Format> formats = new TreeMap<>();

    /** The policy XML the formats were built from; the copy constructor parses it again */
    private String policyXml;

    /**
     * Starts empty: getFormat returns null and the count is 0 until buildFromXML succeeds.
     */
    public Formats()
    {
    }

    /**
     ** Copy constructor
     ** Formats have no copy means, so the copy is built again from the XML of that
     */
    public Formats( Formats that ) throws VeException
    {
        // A source that never built successfully holds no XML, so the copy stays empty.
        if( that.policyXml != null )
        {
            try
            {
                buildFromXML( that.policyXml );
            }
            catch( VeInternalException e )
            {
                // Parse errors surface as the public VeException type, with the internal exception
                // as cause.
                throw new VeException( "Could not copy the formats", e );
            }
        }
    }

    /**
     ** Builds every format of the policy XML, replacing the formats held before
     */
    public void buildFromXML( String policyXml ) throws VeInternalException
    {
        Document doc = null;

        try
        {
            // setFeature throws ParserConfigurationException when the parser lacks a feature, and
            // that is reported in the same way as a parse failure.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // no external entities or DTDs
            dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            dbf.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            doc = dbf.newDocumentBuilder().parse( new InputSource( new StringReader( policyXml ) ) );
        }
        catch( ParserConfigurationException | SAXException | IOException e )
        {
            log.error( "Input XML string failed parsing: {}", e.getMessage() );
            // The held map and XML have not been touched yet, so the formats built earlier stay in
            // use.
            throw new PolicyParseException( "Could not parse the formats", e );
        }

        // Elements are gathered in PolicySection order and, within a section, in document order;
        // this order decides which of two same-named entries wins.
        ArrayList<Element> groupElements = new ArrayList<>();
        ArrayList<Element> formatElements = new ArrayList<>();
        for( PolicySection section : PolicySection.values() )
        {
            // Only section elements directly under the root count; a section may appear more than
            // once, and each occurrence is read.
            for( Element sectionElement : children( doc.getDocumentElement(), section.name() ) )
            {
                groupElements.addAll( children( sectionElement, "keyGroup" ) );
                formatElements.addAll( children( sectionElement, "format" ) );
            }
        }

        // Key groups first, so that a format can name a group written after it
        HashMap<String, KeyGroup> keyGroups = new HashMap<>();
        for( Element groupElement : groupElements )
        {
            KeyGroup group = buildKeyGroup( groupElement );
            // A later group with the same name replaces an earlier one in the lookup map.
            keyGroups.put( group.getName(), group );
        }

        // Built into a fresh map, so a format that fails to build leaves the held formats and XML
        // unchanged.
        SortedMap<String, Format> built = new TreeMap<>();
        for( Element formatElement : formatElements )
        {
            Format format = buildFormat( formatElement, keyGroups );
            // A later format of the same name overwrites the earlier one, so the count can be
            // lower than the number of format elements.
            built.put( format.getName(), format );
        }

        // The map and the XML are assigned together, and only after every element has built, so
        // the copy constructor always reparses the XML that produced the current formats.
        formats = built;
        this.policyXml = policyXml;
        log.debug( "Parsed {} formats from the policy XML", formats.size() );
    }

    /**
     ** Return the format of that name, or null if there is none
     */
    public Format getFormat( String name )
    {
        // An exact, case-sensitive match on the map key.
        return formats.get( name );
    }

    /**
     ** Return the names of the formats, in name order, that have the given type and
     ** protection type; a null filter lets every format through
     */
    public ArrayList<String> getFormatNames( FormatType typeFilter, ProtectionType protectionFilter )
    {
        ArrayList<String> names = new ArrayList<>();
        // TreeMap values iterate in name order, so the list comes out sorted; with both filters
        // null it holds every name.
        for( Format format : formats.values() )
        {
            if( ( typeFilter == null || format.getFormatType() == typeFilter )
                    && ( protectionFilter == null || format.getProtectionType() == protectionFilter ) )
            {
                names.add( format.getName() );
            }
        }
        return names;
    }

    /**
     ** Returns the number of formats
     */
    public Integer getFormatsCount()
    {
        return formats.size();
    }

    //
    // Builds one format from its element. Attributes are named after the fields of the
    // format classes; an absent flag reads as unknown, an absent number as 0.
    //
    private static Format buildFormat( Element e, HashMap<String, KeyGroup> keyGroups ) throws PolicyParseException
    {
        String name = attr( e, "name" );
        // The unknown check comes after the String mapping below, so a String type is never kept
        // as such; it always becomes VLS or SFS.
        FormatType type = FormatType.fromStrValue( e.getAttribute( "type" ) );
        // A String format is a VLS when its value is a range of characters, else an SFS
        if( type == FormatType.String )
        {
            // rangeFormat must read as true; false, absent or unrecognised values all give SFS.
            type = ( bool( e, "rangeFormat" ) == FormatBoolean.FormatTrue ) ? FormatType.VLS : FormatType.SFS;
        }
        if( name == null || type == FormatType.unknown )
        {
            throw new PolicyParseException( "Invalid format: " + name );
        }

        // The factory picks the concrete class from the type's string form, and the casts in the
        // switch below rely on that class.
        Format format = FormatFactory.getInstance().getFormat( type.toString() );
        format.setName( name );
        format.setFormatType( type );
        try
        {
            // An absent attribute reads as an empty string, which valueOf rejects, so
            // protectionType is required.
            format.setProtectionType( ProtectionType.valueOf( e.getAttribute( "protectionType" ) ) );
        }
        catch( IllegalArgumentException ex )
        {
            throw new PolicyParseException( "Invalid value for: " + name + "/protectionType", ex );
        }
        format.setTableName( attr( e, "tableName" ) );
        format.setObviouslyProtectedMode( bool( e, "obviouslyProtectedMode" ) );

        // keyGroup is optional, but when it is given it must name a group built above, from any
        // section.
        String groupName = attr( e, "keyGroup" );
        if( groupName != null )
        {
            if( !keyGroups.containsKey( groupName ) )
            {
                throw new PolicyParseException( "Unknown key group: " + groupName );
            }
            format.setKeyGroup( keyGroups.get( groupName ) );
        }

        // Without a mask element the format has no masking
        MaskInfo mask = null;
        // Each mask element replaces the previous MaskInfo, so only the last one takes effect.
        for( Element m : children( e, "mask" ) )
        {
            String character = m.getAttribute( "character" );
            // Exactly one UTF-16 char is accepted: an absent or empty attribute gives length 0 and
            // fails, as does "ab".
            if( character.length() != 1 )
            {
                throw new PolicyParseException( "Invalid value for: " + name + "/mask/character" );
            }
            mask = new MaskInfo();
            mask.setMaskCharacter( character.charAt( 0 ) );
            // Absent show counts read as 0.
            mask.setShowLeading( intAttr( m, "showLeading" ) );
            mask.setShowTrailing( intAttr( m, "showTrailing" ) );
        }
        format.setMaskInfo( mask );

        // Types without a case here keep only the common settings applied above.
        switch( type )
        {
        case VLS:
        case SFS:
            FormatSFS_VLS vls = (FormatSFS_VLS) format;
            vls.setValue( attr( e, "value" ) );
            vls.setUnicode( bool( e, "unicode" ) );
            vls.setIgnoreOutOfRange( bool( e, "ignoreOutOfRange" ) );
            break;
        case EmbeddedVLS:
            FormatEmbeddedVLS evls = (FormatEmbeddedVLS) format;
            evls.setPlaintextAlphabet( attr( e, "plaintextAlphabet" ) );
            evls.setCiphertextAlphabet( attr( e, "ciphertextAlphabet" ) );
            evls.setUnicode( bool( e, "unicode" ) );
            evls.setIgnoreOutOfRange( bool( e, "ignoreOutOfRange" ) );
            break;
        case CC:
            FormatCC cc = (FormatCC) format;
            cc.setChecksumOption( ChecksumOption.fromStrValue( e.getAttribute( "checksum" ) ) );
            cc.setApplyTweak( bool( e, "applyTweak" ) );
            cc.setRetainLeading( intAttr( e, "retainLeading" ) );
            cc.setRetainTrailing( intAttr( e, "retainTrailing" ) );
            cc.setShortLengthMinDigits( intAttr( e, "shortLengthMinDigits" ) );
            // Each customRule child adds one rule; missing numbers read as 0.
            for( Element r : children( e, "customRule" ) )
            {
                CustomRule rule = new CustomRule();
                rule.setLength( intAttr( r, "length" ) );
                rule.setRetainLeading( intAttr( r, "retainLeading" ) );
                rule.setRetainTrailing( intAttr( r, "retainTrailing" ) );
                cc.addCustomRule( rule );
            }
            break;
        case SSN:
            ( (FormatSSN) format ).setFirstFiveOnly( bool( e, "firstFiveOnly" ) );
            break;
        case Date:
            FormatDate date = (FormatDate) format;
            date.setValue( attr( e, "value" ) );
            date.setMinYear( intAttr( e, "minYear" ) );
            date.setMaxYear( intAttr( e, "maxYear" ) );
            break;
        case Number:
            FormatNumber number = (FormatNumber) format;
            number.setMinValue( attr( e, "minValue" ) );
            number.setMaxValue( attr( e, "maxValue" ) );
            break;
        }

        // formatBuild runs only after every setting, including the mask and key group, is in
        // place.
        format.formatBuild();
        return format;
    }

    //
    // Builds a key group; each key number gets an identity template holding its timestamp
    //
    private static KeyGroup buildKeyGroup( Element g ) throws PolicyParseException
    {
        KeyGroup group = new KeyGroup();
        group.setName( attr( g, "name" ) );
        // Absent counts read as 0.
        group.setCurrentNumber( intAttr( g, "currentNumber" ) );
        group.setMaxExpectedNumber( intAttr( g, "maxExpectedNumber" ) );
        for( Element k : children( g, "keyNumber" ) )
        {
            KeyNumber number = new KeyNumber();
            number.setNumber( intAttr( k, "number" ) );
            try
            {
                ApplicationIdentity.Builder template = new ApplicationIdentity.Builder();
                // Without a timestamp attribute, the template keeps the builder's defaults.
                if( k.hasAttribute( "timestamp" ) )
                {
                    // setTimestamp may reject the text with InvalidIdentityException, which is
                    // reported as a parse error naming the attribute.
                    template.setTimestamp( k.getAttribute( "timestamp" ) );
                }
                number.setIdentityTemplate( template );
            }
            catch( InvalidIdentityException ex )
            {
                throw new PolicyParseException( "Invalid value for: keyNumber/timestamp", ex );
            }
            // Key numbers are appended in document order.
            group.getKeyNumbers().add( number );
        }
        return group;
    }

    // The child elements of that name
    private static ArrayList<Element> children( Node parent, String name )
    {
        ArrayList<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        // Scans direct children only; elements of the same name nested deeper are not returned.
        for( int i = 0; i < nodes.getLength(); ++i )
        {
            Node n = nodes.item( i );
            // Compares the node name, which includes any prefix, because the factory is not made
            // namespace-aware.
            if( n.getNodeType() == Node.ELEMENT_NODE && name.equals( n.getNodeName() ) )
            {
                list.add( (Element) n );
            }
        }
        return list;
    }

    // The attribute value, or null when absent
    private static String attr( Element e, String name )
    {
        // Tells absent apart from empty: name="" gives an empty string, not null.
        return e.hasAttribute( name ) ? e.getAttribute( name ) : null;
    }

    // An absent or unrecognised flag gives unknown
    private static FormatBoolean bool( Element e, String name )
    {
        // An absent attribute reaches fromStrValue as an empty string.
        return FormatBoolean.fromStrValue( e.getAttribute( name ) );
    }

    // An absent number gives 0
    private static int intAttr( Element e, String name ) throws PolicyParseException
    {
        String v = e.getAttribute( name );
        // Absent and empty-valued attributes both give 0.
        if( v.isEmpty() )
        {
            return 0;
        }
        try
        {
            // For example, "12" gives 12 and "-3" gives -3, while "1.5", "x" or a value outside
            // the int range throws NumberFormatException.
            return Integer.parseInt( v );
        }
        catch( NumberFormatException ex )
        {
            // The message names the element tag and the attribute, for example keyNumber/number.
            throw new PolicyParseException( "Invalid value for: " + e.getTagName() + "/" + name, ex );
        }
    }
}
