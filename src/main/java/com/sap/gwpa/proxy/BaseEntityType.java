package com.sap.gwpa.proxy;

import com.sap.mobile.lib.parser.IODataAssociation;
import com.sap.mobile.lib.parser.IODataComplexType;
import com.sap.mobile.lib.parser.IODataEntry;
import com.sap.mobile.lib.parser.IODataLink;
import com.sap.mobile.lib.parser.IODataProperty;
import com.sap.mobile.lib.parser.IODataSchema;
import com.sap.mobile.lib.parser.IODataServiceDocument;
import com.sap.mobile.lib.parser.IParser;
import com.sap.mobile.lib.parser.ODataEntityType;
import com.sap.mobile.lib.parser.ODataSchema;
import com.sap.mobile.lib.parser.ParserException;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

/**
 * Implements the common functionality for all the entity types.
 * 
 * 
 */
public class BaseEntityType {

    /**
     * Filled from the entry on the first getInlineEntries call and reused afterwards, even when a
     * different entry is passed in later.
     */
    protected List<IODataLink> relatedDataLinks;

    /**
     * Filled from the entry on the first getMediaLinkForEditing call and reused afterwards, until
     * setEntry replaces the entry.
     */
    private List<IODataLink> links;

    private IODataEntry entry;

    /**
     * Wraps the given entry.
     * 
     */
    public BaseEntityType(IODataEntry entry) {
        setEntry(entry);

    }

    /**
     * Retrieves the media resource (image or other binary) linked to the {@link IODataProperty}s in the
     * {@link IODataEntry}.
     * 
     * @param serviceURLRoot
     * @return
     * @throws MalformedURLException
     */
    protected MediaLink getMediaLinkForReading(String serviceURLRoot) throws MalformedURLException {
	try {
	    // Both attributes are read from the entry's content element. src is appended to
	    // serviceURLRoot by plain concatenation with no separator added, so any slash has to come
	    // from one of the two.
	    String src = entry.getAttribute(new String[] { "content", "src" });
	    String contentType = entry.getAttribute(new String[] { "content",
		    "type" });
	    if ((src == null) || (contentType == null)) {
		throw new MalformedURLException("problem in extracting content src or type attributes");
	    }
	    return new MediaLink(new ODataQuery(serviceURLRoot + src), contentType);
	} catch (IllegalArgumentException e) {
	    throw new MalformedURLException(e.getMessage());
	}
    }

    /**
     * Rertrieves the edit-media link for this media entry. This the link to the GET the media and also used to PUT the
     * data to update the media file.
     * 
     * @return An instance of {@link MediaLink} if the edit-media link was found, otherwise null.
     */
    protected MediaLink getMediaLinkForEditing() throws MalformedURLException {
	MediaLink mediaLink = null;

	if (links == null) {
	    links = entry.getLinks();
	}
	if (links.size() > 0) {

	    ODataQuery query = null;
	    // The first link whose rel contains "edit-media" anywhere in its text wins. Links without
	    // a rel are skipped, and the result is null when nothing matches.
	    for (IODataLink dataLink : links) {
		if ((null != dataLink.getRel()) && dataLink.getRel().contains("edit-media")) {

		    query = new ODataQuery(dataLink.getUrl());
		    mediaLink = new MediaLink(query, dataLink.getAttribute(new String[] { "type" }));

		    break;
		}
	    }

	}
	return mediaLink;
    }

    /**
     * Returns the inline entries of the related data link with the given title. The related entities are those linked
     * to this entity type through navigation properties. These entities may not always be present if they have not been
     * queried with the $expand query parameter.
     * 
     * @param entry
     *            The entry whose related data links are searched.
     * @param title
     *            The title of the related data link.
     * @return The inline entries of the matching link, or null if no link has the given title.
     */
    protected List<IODataEntry> getInlineEntries(IODataEntry entry, String title) {

	// The cache is filled from whichever entry is passed on the first call, not from the wrapped
	// entry.
	if (null == relatedDataLinks) {
	    relatedDataLinks = entry.getRelatedDataLinks();
	}

	for (IODataLink dataLink : relatedDataLinks) {
	    // The first link whose title attribute exactly equals the given title wins. The comparison
	    // is case-sensitive.
	    if (dataLink.getAttribute(new String[] { "title" }).equals(title)) {
		return dataLink.getInlineEntries();
	    }
	}
	return null;
    }

    /**
     * Parses the data associated with the SDMO Response i.e the expanded entry return.
     * 
     * 
     * @param data
     *            The complete payload string that is returned for the response.
     * @param parser
     *            An instance of Parser.
     * @param schema
     *            The schema associated with this service.
     * @param EntityTypeName
     *            The Entity from which the navigation is being performed in this service.
     * @param navigationPropertyName
     *            The navigation property being executed on this service.
     * @return
     * @throws ParserException
     */
    protected static List<IODataEntry> getParsedSDMODataEntries(String data, IParser parser, IODataSchema schema,
	    String EntityTypeName, String navigationPropertyName) throws ParserException {

	// identify the appropriate association for received entity and property
	// name
	String relationship = schema.getEntityType(EntityTypeName).getNavigationProperty(navigationPropertyName)
		.getRelationship();
	// The navigation property's relationship name is used as the key for the association set.
	IODataAssociation associationset = schema.getAssociationSet(relationship);
	// extract the association set collection ID
	List<IODataAssociation.IODataAssociationEnd> associationEnds = associationset.getAssociationEnds();
	// The second association end supplies the collection the returned entries are parsed against,
	// so the set must have at least two ends.
	String collectionId = associationEnds.get(1).getCollectionId();
	// parse the entries
	final List<IODataEntry> parsedSDMODataEntries = parser.parseODataEntries(data, collectionId, schema);
	return parsedSDMODataEntries;
    }

    /**
     * Returns the first property of the given list whose type equals the given type.
     * 
     * @param type
     *            The type to look for.
     * @param complexTypes
     *            The properties to search.
     * @return The matching {@link IODataProperty}, or null if none matches.
     */
    protected IODataProperty getComplexTypeByName(String type, List<IODataProperty> complexTypes) {
	// Matches on each property's type, not its name, and returns the first match. Every property
	// visited must have a non-null type.
	for (IODataProperty dataProperty : complexTypes) {
	    if (dataProperty.getType().equals(type)) {
		return dataProperty;
	    }
	}
	return null;
    }

    public IODataEntry getEntry() {
	return entry;
    }

    public String getXmlStringPayload() {
	return getEntry().toXMLString();
    }

    public String getJsonStringPayload(IParser parser, IODataSchema schema, String entityTypeCollection)
	    throws ParserException {
	return parser.buildODataEntryRequestBody(getEntry(), entityTypeCollection, schema, 2);
    }

    public void setEntry(IODataEntry entry) {
	this.entry = entry;
	this.links = null;
    }

    /**
     * Returns the data properties of a collection to make the labels available for the user interface.
     * 
     * @param service
     *            An instance of {@link IODataServiceDocument}.
     * @param collectionName
     *            The name of the collection you require the labels for.
     * @return A {@link List} of properties.
     */
    public static List<IODataProperty> getSchemaPropertiesFromCollection(IODataServiceDocument service,
	    String collectionName) {
	// The service's schema must be an ODataSchema, otherwise the cast throws ClassCastException.
	ODataSchema schema = (ODataSchema) service.getSchema();
	ODataEntityType entityTypeForCollection = schema.getEntityTypeForCollection(collectionName);
	// Null means the collection name is not known to the schema.
	if (entityTypeForCollection == null)
	    return null;
	return entityTypeForCollection.getProperties();
    }

    /**
     * Returns the data properties of a complex type to make the labels of the complex type properties available for the
     * user interface.
     * 
     * @param service
     *            An instance of {@link IODataServiceDocument}.
     * @param complexTypeName
     *            The name of the complext type.
     * @return A {@link List} of properties.
     */
    public static List<IODataProperty> getSchemaPropertiesFromComplexType(IODataServiceDocument service,
	    String complexTypeName) {
	ODataSchema schema = (ODataSchema) service.getSchema();

	List<IODataComplexType> complexTypeList = schema.getComplexTypes();
	List<IODataProperty> complexTypePropertyList = null;
	// The loop has no break, so if several complex types share the name, the last one's properties
	// are returned.
	for (IODataComplexType complexType : complexTypeList) {
	    if (complexTypeName.equals(complexType.getName())) {
		complexTypePropertyList = complexType.getProperties();
	    }
	}

	return complexTypePropertyList;
    }

    /**
     * Provides a translated label for the passed in property if it exists in the dictionary. If not, the unchanged
     * input is returned. If there is no dictionary, null is returned.
     * 
     * @param labelDictionary
     * @param propertyName
     * @return
     */
    public static String getLabelFromDictionary(Map<String, String> labelDictionary, String propertyName) {
	String propertyLabel = null;
	// A null dictionary yields null. A missing key yields the property name itself, e.g. "Price"
	// with no entry returns "Price".
	if (labelDictionary != null) {
	    propertyLabel = labelDictionary.get(propertyName);
	    if (propertyLabel == null)
		propertyLabel = propertyName;
	}
	return propertyLabel;
    }

}
