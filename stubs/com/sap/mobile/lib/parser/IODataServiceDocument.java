/*
 * Stand-in for the mobile SDK's OData parser, which no reachable registry serves: the service document, which here only carries the schema.
 */
package com.sap.mobile.lib.parser;

public interface IODataServiceDocument {

	IODataSchema getSchema();
}
