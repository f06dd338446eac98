/*
 * Stand-in for the mobile SDK's OData parser, which no reachable registry serves: a link of an Atom entry.
 */
package com.sap.mobile.lib.parser;

import java.util.List;

public interface IODataLink {

	String getRel();

	/**
	 * The href, resolved against xml:base when it is relative.
	 */
	String getUrl();

	String getAttribute(String[] path);

	/**
	 * The entries inside the link's m:inline, or null when it has none.
	 */
	List<IODataEntry> getInlineEntries();
}
