/*
 * Stand-in for the mobile SDK's OData parser, which no reachable registry serves: an Atom entry
 * read from a feed, over its DOM element.
 */
package com.sap.mobile.lib.parser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

class ODataEntry implements IODataEntry {

	final Element element;

	ODataEntry(Element element) {
		this.element = element;
	}

	@Override
	public String getAttribute(String[] path) {
		return Parser.attributeAt(element, path);
	}

	@Override
	public List<IODataLink> getLinks() {
		List<IODataLink> links = new ArrayList<IODataLink>();
		for (Element link : Parser.children(element, "link")) {
			links.add(new ODataLink(link));
		}
		return links;
	}

	@Override
	public List<IODataLink> getRelatedDataLinks() {
		List<IODataLink> related = new ArrayList<IODataLink>();
		for (IODataLink link : getLinks()) {
			if (link.getRel() != null && link.getRel().contains("/related/")) {
				related.add(link);
			}
		}
		return related;
	}

	@Override
	public String toXMLString() {
		return Parser.serialize(element);
	}
}
