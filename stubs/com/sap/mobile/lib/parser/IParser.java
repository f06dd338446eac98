/*
 * Stand-in for the mobile SDK's OData parser, which no reachable registry serves: the parser interface.
 */
package com.sap.mobile.lib.parser;

import java.util.List;

public interface IParser {

	List<IODataEntry> parseODataEntries(String data, String collectionId, IODataSchema schema) throws ParserException;

	/**
	 * Format 2 gives a JSON object of the entry's properties; any other format the entry's Atom XML.
	 */
	String buildODataEntryRequestBody(IODataEntry entry, String collectionId, IODataSchema schema, int format)
			throws ParserException;
}
