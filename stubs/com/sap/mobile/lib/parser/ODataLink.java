/*
 * Stand-in for the mobile SDK's OData parser, which no reachable registry serves: a link of an
 * Atom entry, over its DOM element.
 */
package com.sap.mobile.lib.parser;

import java.net.URI;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads each attribute straight from the link's DOM element; getUrl resolves href against the
 * nearest ancestor carrying xml:base, and otherwise returns it unchanged.
 */
class ODataLink implements IODataLink {

	private static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

	private final Element element;

	ODataLink(Element element) {
		this.element = element;
	}

	@Override
	public String getRel() {
		return getAttribute(new String[] { "rel" });
	}

	@Override
	public String getUrl() {
		String href = getAttribute(new String[] { "href" });
		if (href == null) {
			return null;
		}
		for (Node node = element; node instanceof Element; node = node.getParentNode()) {
			if (((Element) node).hasAttributeNS(XML_NAMESPACE, "base")) {
				return URI.create(((Element) node).getAttributeNS(XML_NAMESPACE, "base")).resolve(href).toString();
			}
		}
		return href;
	}

	@Override
	public String getAttribute(String[] path) {
		return Parser.attributeAt(element, path);
	}

	@Override
	public List<IODataEntry> getInlineEntries() {
		Element inline = Parser.child(element, "inline");
		return inline == null ? null : Parser.entries(inline);
	}
}
