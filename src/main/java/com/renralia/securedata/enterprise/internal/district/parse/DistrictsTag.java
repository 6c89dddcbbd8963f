/*
 * Parses district configuration XML into a domain name and an ordered list of district serial
 * numbers. parse builds a DOM with DOCTYPE declarations refused and looks for a top-level
 * DistrictConfiguration element. It takes that element's domain and currentDistrict attributes,
 * then appends each District child's serialNumber. The current district, when present, comes first
 * in the list. State builds up across calls: the list is never cleared, and the domain is
 * overwritten only when the attribute is present.
 */
package com.renralia.securedata.enterprise.internal.district.parse;

import com.renralia.securedata.enterprise.internal.district.DistrictParseException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class DistrictsTag {
    private static final Logger log = LoggerFactory.getLogger(DistrictsTag.class.getName());

    private String domainName;
    /**
     * This list is final and getDistrictsList returns it directly, so callers see, and can change,
     * the live list.
     */
    private final ArrayList<String> districtList = new ArrayList<>();

    public void parse(String xmlData) throws DistrictParseException {
        Document doc = null;
        InputSource is = new InputSource(new StringReader(xmlData));

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try {
            // reject DOCTYPE declarations to keep external entities out
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException pex) {
            log.error("Input XML string failed parsing: {}", pex.getMessage());
            throw new DistrictParseException("Could not parse District XML info", pex);
        }

        try {
            doc = db.parse(is);
        } catch (SAXException sax) {
            log.error("Input XML string failed SAX parsing: {}", sax.getMessage());
            throw new DistrictParseException("Could not parse District XML info", sax);
        } catch (IOException io) {
            log.error("Input XML string failed IO error: {}", io.getMessage());
            throw new DistrictParseException("Could not parse District XML info", io);
        }
        // Walks only the document's top-level nodes, so a DistrictConfiguration nested below
        // another element is not found.
        for (Node n = doc.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("DistrictConfiguration")) {
                NamedNodeMap map = n.getAttributes();
                Node attribute = map.getNamedItem("domain");
                if (attribute != null) {
                    domainName = attribute.getNodeValue();
                }
                attribute = map.getNamedItem("currentDistrict");
                // Stays null when there is no currentDistrict attribute. equals(null) is then
                // false for every serial, so all District serials are added.
                String current = null;
                if (attribute != null) {
                    current = attribute.getNodeValue();
                    districtList.add(current);
                }

                NodeList children = n.getChildNodes();
                for (int j = children.getLength(), i = 0; i < j; ++i) {
                    Node child = children.item(i);
                    // Non-element children such as whitespace text are skipped, and a District
                    // without a serialNumber adds nothing. Repeated serials other than the current
                    // one are all kept.
                    if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("District")) {
                        final Node districtAttribute = child.getAttributes().
                                getNamedItem("serialNumber");
                        // Keeps this document's current district, if it has one, from being listed
                        // twice.
                        if (districtAttribute != null && !districtAttribute.getNodeValue().equals(current)) {
                            districtList.add(districtAttribute.getNodeValue());
                        }
                    }
                }
            }
        }
    }

    public ArrayList<String> getDistrictsList() {
        return districtList;
    }

    public String getDomainName() {
        return domainName;
    }
}
