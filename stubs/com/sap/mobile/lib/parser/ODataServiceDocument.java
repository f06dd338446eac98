/*
 * Stand-in for the mobile SDK's OData parser, which no reachable registry serves: a service document for a schema read from $metadata.
 */
package com.sap.mobile.lib.parser;

public class ODataServiceDocument implements IODataServiceDocument {

	private final IODataSchema schema;

	public ODataServiceDocument(IODataSchema schema) {
		this.schema = schema;
	}

	@Override
	public IODataSchema getSchema() {
		return schema;
	}
}
