/*
 * Stand-in for the mobile SDK's OData parser, which no reachable registry serves: a complex type of the schema.
 */
package com.sap.mobile.lib.parser;

import java.util.List;

public interface IODataComplexType {

	String getName();

	List<IODataProperty> getProperties();
}
