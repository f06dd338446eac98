/*
 * Stand-in for the mobile SDK's OData parser, which no reachable registry serves. It reads Atom
 * feeds and entries with the platform's DOM parser, checks them against the schema's entity type
 * of the collection, and builds request bodies: the entry's Atom XML, or a JSON object of its
 * properties typed by the schema.
 */
package com.sap.mobile.lib.parser;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XML namespace-aware but matches elements by local name only, whatever their namespace.
 * parseODataEntries rejects a collection the schema lacks, and any entry whose category term
 * differs from the qualified type name; entries with no category pass. With format 2 the body
 * comes from content/properties or from a bare properties element. Schema types override m:type,
 * and nested elements become objects typed by a complex type. m:null="true" gives JSON null.
 * Edm.Boolean, the integer types up to Int32, Double and Single become JSON booleans and numbers;
 * all else, Edm.Int64 included, stays text. serialize copies the ancestors' namespace declarations
 * onto a clone so the XML stands alone.
 */
public class Parser implements IParser {

	private static final String METADATA_NAMESPACE = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
	private static final String XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/";

	@Override
	public List<IODataEntry> parseODataEntries(String data, String collectionId, IODataSchema schema) throws ParserException {
		ODataEntityType entityType = ((ODataSchema) schema).getEntityTypeForCollection(collectionId);
		if (entityType == null) {
			throw new ParserException("The schema has no collection " + collectionId);
		}
		List<IODataEntry> entries = entries(parse(data));
		for (IODataEntry entry : entries) {
			String term = entry.getAttribute(new String[] { "category", "term" });
			if (term != null && !term.equals(entityType.qualifiedName)) {
				throw new ParserException("An entry of type " + term + " is not in " + collectionId);
			}
		}
		return entries;
	}

	@Override
	public String buildODataEntryRequestBody(IODataEntry entry, String collectionId, IODataSchema schema, int format)
			throws ParserException {
		if (format != 2) {
			return entry.toXMLString();
		}
		Element element = ((ODataEntry) entry).element;
		Element content = child(element, "content");
		Element properties = content == null ? null : child(content, "properties");
		if (properties == null) {
			properties = child(element, "properties");
		}
		ODataEntityType entityType = ((ODataSchema) schema).getEntityTypeForCollection(collectionId);
		try {
			return toJson(properties, entityType == null ? null : entityType.properties, (ODataSchema) schema).toString();
		} catch (JSONException e) {
			throw new ParserException(e);
		}
	}

	private static JSONObject toJson(Element properties, List<IODataProperty> types, ODataSchema schema) throws JSONException {
		JSONObject json = new JSONObject();
		for (Element property : children(properties, null)) {
			String name = property.getLocalName();
			String type = property.hasAttributeNS(METADATA_NAMESPACE, "type") ? property.getAttributeNS(METADATA_NAMESPACE, "type") : null;
			for (IODataProperty typed : types == null ? new ArrayList<IODataProperty>() : types) {
				if (typed.getName().equals(name)) {
					type = typed.getType();
				}
			}
			String text = property.getTextContent();
			if ("true".equals(property.getAttributeNS(METADATA_NAMESPACE, "null"))) {
				json.put(name, JSONObject.NULL);
			} else if (!children(property, null).isEmpty()) {
				json.put(name, toJson(property, schema.getComplexTypeProperties(type), schema));
			} else if ("Edm.Boolean".equals(type)) {
				json.put(name, Boolean.parseBoolean(text));
			} else if ("Edm.Int32".equals(type) || "Edm.Int16".equals(type) || "Edm.Byte".equals(type) || "Edm.SByte".equals(type)) {
				json.put(name, Integer.parseInt(text.trim()));
			} else if ("Edm.Double".equals(type) || "Edm.Single".equals(type)) {
				json.put(name, Double.parseDouble(text.trim()));
			} else {
				json.put(name, text);
			}
		}
		return json;
	}

	static Element parse(String xml) throws ParserException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new ParserException(e);
		}
	}

	/**
	 * The entries of a feed, an entry itself, or the entries held by an m:inline.
	 */
	static List<IODataEntry> entries(Element element) {
		List<IODataEntry> entries = new ArrayList<IODataEntry>();
		if ("entry".equals(element.getLocalName())) {
			entries.add(new ODataEntry(element));
			return entries;
		}
		for (Element child : children(element, null)) {
			if ("entry".equals(child.getLocalName()) || "feed".equals(child.getLocalName())) {
				entries.addAll(entries(child));
			}
		}
		return entries;
	}

	/**
	 * The child elements of the given local name, or all of them for null.
	 */
	static List<Element> children(Element parent, String localName) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
				children.add((Element) node);
			}
		}
		return children;
	}

	static Element child(Element parent, String localName) {
		List<Element> children = children(parent, localName);
		return children.isEmpty() ? null : children.get(0);
	}

	static List<Element> descendants(Element parent, String localName) {
		List<Element> descendants = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagNameNS("*", localName);
		for (int i = 0; i < nodes.getLength(); i++) {
			descendants.add((Element) nodes.item(i));
		}
		return descendants;
	}

	/**
	 * Follows the child elements named by all but the last step of the path, and returns the
	 * attribute named by the last, or null.
	 */
	static String attributeAt(Element element, String[] path) {
		for (int i = 0; element != null && i < path.length - 1; i++) {
			element = child(element, path[i]);
		}
		String name = path[path.length - 1];
		return element != null && element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * The element as XML text, with the namespaces its ancestors declare declared on it.
	 */
	static String serialize(Element element) {
		Element copy = (Element) element.cloneNode(true);
		for (Node node = element.getParentNode(); node instanceof Element; node = node.getParentNode()) {
			NamedNodeMap attributes = node.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attribute = attributes.item(i);
				if (XMLNS_NAMESPACE.equals(attribute.getNamespaceURI()) && !copy.hasAttributeNS(XMLNS_NAMESPACE, attribute.getLocalName())) {
					copy.setAttributeNS(XMLNS_NAMESPACE, attribute.getNodeName(), attribute.getNodeValue());
				}
			}
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter xml = new StringWriter();
			transformer.transform(new DOMSource(copy), new StreamResult(xml));
			return xml.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}
}
