package com.renralia.securedata.enterprise.internal.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers for the KeyServer's XML responses.
 */
public class XmlUtils {

	/**
	 * Parses the XML text; a DOCTYPE is refused.
	 */
	public Document parseDocument(String contents) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(contents)));
	}

	/**
	 * Returns the first element, in document order, whose tag name is tagName (e.g. "vs:response"), or null.
	 */
	public Element getFirstElement(Document dom, String tagName) {
		NodeList list = dom.getElementsByTagName(tagName);
		return (list.getLength() > 0) ? (Element) list.item(0) : null;
	}

	/**
	 * Returns the trimmed text enclosed by the element.
	 */
	public String getEnclosedText(Element element) {
		return element.getTextContent().trim();
	}
}
