/*
 * Stand-in for the mobile SDK's OData parser, which no reachable registry serves: an entity type
 * of the schema, with its properties and navigation properties.
 */
package com.sap.mobile.lib.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ODataEntityType {

	/**
	 * A navigation property and the (qualified) association it follows.
	 */
	public static class NavigationProperty {

		private final String relationship;

		NavigationProperty(String relationship) {
			this.relationship = relationship;
		}

		public String getRelationship() {
			return relationship;
		}
	}

	final String qualifiedName;
	final List<IODataProperty> properties = new ArrayList<IODataProperty>();
	final Map<String, NavigationProperty> navigationProperties = new HashMap<String, NavigationProperty>();

	ODataEntityType(String qualifiedName) {
		this.qualifiedName = qualifiedName;
	}

	public List<IODataProperty> getProperties() {
		return properties;
	}

	public NavigationProperty getNavigationProperty(String name) {
		return navigationProperties.get(name);
	}
}
