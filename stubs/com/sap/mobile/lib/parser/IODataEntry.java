/*
 * Stand-in for the mobile SDK's OData parser, which no reachable registry serves: an Atom entry.
 */
package com.sap.mobile.lib.parser;

import java.util.List;

public interface IODataEntry {

	/**
	 * The path names child elements of the entry and ends in an attribute name, e.g. {"content", "src"}.
	 */
	String getAttribute(String[] path);

	List<IODataLink> getLinks();

	/**
	 * The navigation links, whose rel holds "/related/".
	 */
	List<IODataLink> getRelatedDataLinks();

	String toXMLString();
}
