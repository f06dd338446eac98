/*
 * Stand-in for the mobile SDK's OData parser, which no reachable registry serves: a named, typed property.
 */
package com.sap.mobile.lib.parser;

class ODataProperty implements IODataProperty {

	private final String name;
	private final String type;

	ODataProperty(String name, String type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getType() {
		return type;
	}
}
