/*
 * Stand-in for the mobile SDK's OData parser, which no reachable registry serves: an association set of the schema.
 */
package com.sap.mobile.lib.parser;

import java.util.List;

public interface IODataAssociation {

	interface IODataAssociationEnd {

		/**
		 * The entity set of this end.
		 */
		String getCollectionId();
	}

	List<IODataAssociationEnd> getAssociationEnds();
}
