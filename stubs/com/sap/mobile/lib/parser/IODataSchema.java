/*
 * Stand-in for the mobile SDK's OData parser, which no reachable registry serves: the schema of a service.
 */
package com.sap.mobile.lib.parser;

public interface IODataSchema {

	/**
	 * The entity type of the given name, simple or qualified by its namespace, or null.
	 */
	ODataEntityType getEntityType(String name);

	/**
	 * The association set of the given (qualified) association, or null.
	 */
	IODataAssociation getAssociationSet(String associationName);
}
