/*
 * Stand-in for the mobile SDK's OData parser, which no reachable registry serves: the schema read
 * from a service's $metadata (EDMX) text, with its entity types, complex types, entity sets and
 * association sets.
 */
package com.sap.mobile.lib.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Walks every Schema element of the EDMX text once, in the constructor, and fills lookup maps.
 * Each entity type is stored under both its simple and its namespace-qualified name, so a later
 * schema overwrites an earlier one on a clash. Entity sets map to the type name as written.
 * Association sets map the Association attribute to the EntitySet of each End. Complex types are
 * matched by simple name or by name suffix.
 */
public class ODataSchema implements IODataSchema {

	private final Map<String, ODataEntityType> entityTypes = new HashMap<String, ODataEntityType>();
	private final Map<String, String> entitySets = new HashMap<String, String>();
	private final Map<String, IODataAssociation> associationSets = new HashMap<String, IODataAssociation>();
	private final List<IODataComplexType> complexTypes = new ArrayList<IODataComplexType>();

	public ODataSchema(String metadata) throws ParserException {
		for (Element schema : Parser.descendants(Parser.parse(metadata), "Schema")) {
			String namespace = schema.getAttribute("Namespace");
			for (Element element : Parser.descendants(schema, "EntityType")) {
				ODataEntityType entityType = new ODataEntityType(namespace + "." + element.getAttribute("Name"));
				entityType.properties.addAll(properties(element));
				for (Element navigation : Parser.children(element, "NavigationProperty")) {
					entityType.navigationProperties.put(navigation.getAttribute("Name"),
							new ODataEntityType.NavigationProperty(navigation.getAttribute("Relationship")));
				}
				entityTypes.put(element.getAttribute("Name"), entityType);
				entityTypes.put(entityType.qualifiedName, entityType);
			}
			for (Element element : Parser.descendants(schema, "ComplexType")) {
				complexTypes.add(new ComplexType(element.getAttribute("Name"), properties(element)));
			}
			for (Element element : Parser.descendants(schema, "EntitySet")) {
				entitySets.put(element.getAttribute("Name"), element.getAttribute("EntityType"));
			}
			for (Element element : Parser.descendants(schema, "AssociationSet")) {
				final List<IODataAssociation.IODataAssociationEnd> ends = new ArrayList<IODataAssociation.IODataAssociationEnd>();
				for (Element end : Parser.children(element, "End")) {
					final String entitySet = end.getAttribute("EntitySet");
					ends.add(() -> entitySet);
				}
				associationSets.put(element.getAttribute("Association"), () -> ends);
			}
		}
	}

	@Override
	public ODataEntityType getEntityType(String name) {
		return entityTypes.get(name);
	}

	@Override
	public IODataAssociation getAssociationSet(String associationName) {
		return associationSets.get(associationName);
	}

	/**
	 * The entity type of the given entity set, or null when the schema has no such set.
	 */
	public ODataEntityType getEntityTypeForCollection(String entitySetName) {
		String typeName = entitySets.get(entitySetName);
		return typeName == null ? null : entityTypes.get(typeName);
	}

	public List<IODataComplexType> getComplexTypes() {
		return complexTypes;
	}

	/**
	 * The properties of the complex type of the given name, simple or qualified, or null.
	 */
	List<IODataProperty> getComplexTypeProperties(String name) {
		for (IODataComplexType complexType : complexTypes) {
			if (name != null && (name.equals(complexType.getName()) || name.endsWith("." + complexType.getName()))) {
				return complexType.getProperties();
			}
		}
		return null;
	}

	private static List<IODataProperty> properties(Element type) {
		List<IODataProperty> properties = new ArrayList<IODataProperty>();
		for (Element property : Parser.children(type, "Property")) {
			properties.add(new ODataProperty(property.getAttribute("Name"), property.getAttribute("Type")));
		}
		return properties;
	}

	private static class ComplexType implements IODataComplexType {

		private final String name;
		private final List<IODataProperty> properties;

		ComplexType(String name, List<IODataProperty> properties) {
			this.name = name;
			this.properties = properties;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public List<IODataProperty> getProperties() {
			return properties;
		}
	}
}
