/*
 * Parses a text/xml metadata stream into named sections of name/value pairs. open only wraps the
 * mime type and stream in a MetadataDocument, while read does the parsing. read rejects any other
 * mime type before touching the stream, then builds a DOM and turns each section element into one
 * MetadataSection keyed by its name attribute, holding its attribute elements in document order.
 */
package com.aurora.mscope.common.marshalling.metadata;

import com.aurora.mscope.common.marshalling.MScopeMarshallingFormatException;
import com.aurora.mscope.common.util.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MetadataMarshalling {

	public static MetadataDocument open(String mimeType, InputStream stream) {
		return new MetadataDocument(mimeType, stream);
	}

	static Map<String, MetadataSection> read(String mimeType, InputStream stream)
			throws MScopeMarshallingFormatException, IOException {
		// A null mime type also fails here, because the literal is the receiver of equals.
		if (!"text/xml".equals(mimeType)) {
			throw new MScopeMarshallingFormatException("Unsupported metadata format: " + mimeType, null);
		}
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// These three features keep the parser from loading a DOCTYPE's external DTD or
			// external entities, so their text is never pulled into attribute values.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			root = factory.newDocumentBuilder().parse(stream).getDocumentElement();
		} catch (ParserConfigurationException | SAXException e) {
			throw new MScopeMarshallingFormatException("Invalid metadata document", e);
		}
		Map<String, MetadataSection> sections = new HashMap<String, MetadataSection>();
		NodeList sectionNodes = root.getElementsByTagName("section");
		for (int i = 0; i < sectionNodes.getLength(); i++) {
			Element section = (Element) sectionNodes.item(i);
			// getElementsByTagName searches all descendants, so attribute elements inside a nested
			// section are also counted for this one.
			NodeList attributeNodes = section.getElementsByTagName("attribute");
			List<NameValuePair> attributes = new ArrayList<NameValuePair>();
			for (int j = 0; j < attributeNodes.getLength(); j++) {
				Element attribute = (Element) attributeNodes.item(j);
				attributes.add(new NameValuePair(attribute.getAttribute("name"), attribute.getAttribute("value")));
			}
			// A later section with the same name replaces the earlier one.
			sections.put(section.getAttribute("name"), new MetadataSection(attributes));
		}
		return sections;
	}
}
