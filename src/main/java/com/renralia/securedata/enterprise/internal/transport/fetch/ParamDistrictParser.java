package com.renralia.securedata.enterprise.internal.transport.fetch;

import com.renralia.securedata.enterprise.internal.transport.exception.ConfigException;
import com.renralia.securedata.enterprise.internal.util.XmlUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parses a district-list XML response from the server and extracts
 * the current parameter district.
 * <p>
 * District lists have the following form:
 * <pre>
 * &lt;DistrictConfiguration domain="example.com" currentDistrict="946684800"/&gt;
 * </pre>
 */
public class ParamDistrictParser {
    private static final Logger log = LoggerFactory
            .getLogger(ParamDistrictParser.class.getName());

    private static final String TAG_DISTRICT_CONFIG = "DistrictConfiguration";
    private static final String ATTR_DOMAIN = "domain";
    private static final String ATTR_CURRENT_SERIAL_NUMBER = "currentDistrict";

    protected static XmlUtils xmlUtils = new XmlUtils();

    /**
     * Parses a district-list XML response from a string.
     *
     * @param contents
     *            A string containing the district list XML.
     * @return A current district. Returns null if no district configuration
     *         element is present.
     * @throws ConfigException
     *             Exception thrown when there is a problem downloading or
     *             processing the client configuration.
     */
    public District parseFromString(String contents) throws ConfigException {
        // Any failure, in parsing or in building the District, becomes a ConfigException with the
        // cause attached.
        try {
            Document dom = xmlUtils.parseDocument(contents);
            return parseCurrentDistrict(dom);
        } catch (Throwable e) {
            log.error("Failed to parse the district list information: {}", e);
            throw new ConfigException(
                    "Failed to parse district list configuration", e);
        }
    }

    /**
     * Parses current serial number from a district-list XML response.
     *
     * @param dom
     *            XML DOM of the district-list XML.
     * @return Current district.
     */
    public District parseCurrentDistrict(Document dom) {
        // Only the first DistrictConfiguration element is read; later ones are ignored.
        Element districtConfig = xmlUtils.getFirstElement(dom,
                TAG_DISTRICT_CONFIG);
        if (districtConfig != null) {
            // DOM returns "" for a missing attribute, so District receives empty strings rather
            // than null. validate later reports them as not set.
            String domain = districtConfig.getAttribute(ATTR_DOMAIN);
            String currentSerialNumber = districtConfig
                    .getAttribute(ATTR_CURRENT_SERIAL_NUMBER);
            // The district is not validated here; the domain is only trimmed and lowercased by the
            // constructor.
            return new District(domain, currentSerialNumber);
        } else {
            // No configuration element yields null rather than an exception, so callers must check
            // for it.
            return null;
        }
    }
}
