/*
 * Stand-in for the mobile SDK's OData parser, which no reachable registry serves: a property of an entity or complex type.
 */
package com.sap.mobile.lib.parser;

public interface IODataProperty {

	String getName();

	String getType();
}
