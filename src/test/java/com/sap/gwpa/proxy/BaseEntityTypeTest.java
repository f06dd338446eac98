/*
 * Tests BaseEntityType and TypeConverter against the metadata.xml and feed.xml test resources,
 * which are parsed afresh into a schema and a list of entries before each test. Entry 0 has a
 * media source, an edit-media link, an inline Supplier entry and an Address value. Entry 1 has no
 * edit-media link, no source that forms a URL, and a null Address. The tests cover media links,
 * inline navigation entries, XML and JSON payloads, schema lookups, labels and casting of complex
 * properties.
 */
package com.sap.gwpa.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.mobile.lib.parser.IODataEntry;
import com.sap.mobile.lib.parser.IODataProperty;
import com.sap.mobile.lib.parser.IODataServiceDocument;
import com.sap.mobile.lib.parser.ODataSchema;
import com.sap.mobile.lib.parser.ODataServiceDocument;
import com.sap.mobile.lib.parser.Parser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseEntityTypeTest {

	private final Parser parser = new Parser();
	private ODataSchema schema;
	private List<IODataEntry> entries;

	/**
	 * Reads a classpath resource as UTF-8 text, and ReadmeExample reads its resources through it
	 * too. getResourceAsStream returns null for a missing name, so a wrong name fails here with a
	 * NullPointerException.
	 */
	static String resource(String name) throws IOException {
		return new String(BaseEntityTypeTest.class.getResourceAsStream(name).readAllBytes(), StandardCharsets.UTF_8);
	}

	@Before
	public void parseFeed() throws Exception {
		// The schema is built first because parseODataEntries resolves the Products collection
		// against it.
		schema = new ODataSchema(resource("/metadata.xml"));
		entries = parser.parseODataEntries(resource("/feed.xml"), "Products", schema);
	}

	@Test
	public void mediaLinkForReadingJoinsServiceRootAndSource() throws Exception {
		MediaLink link = new BaseEntityType(entries.get(0)).getMediaLinkForReading("http://localhost/shop/");
		// The expected URL is the service root followed by Products(1)/$value, and the content
		// type is the entry's media type.
		assertEquals("http://localhost/shop/Products(1)/$value", link.getQuery().getUrl());
		assertEquals("image/png", link.getContentType());
		try {
			// Entry 1 yields no usable URL, so the call must throw MalformedURLException; reaching
			// fail() means it did not.
			new BaseEntityType(entries.get(1)).getMediaLinkForReading("http://localhost/shop/");
			fail();
		} catch (MalformedURLException expected) {
		}
	}

	@Test
	public void mediaLinkForEditingIsTheEditMediaLink() throws Exception {
		MediaLink link = new BaseEntityType(entries.get(0)).getMediaLinkForEditing();
		assertEquals("http://localhost/shop/Products(1)/$value", link.getQuery().getUrl());
		assertEquals("image/png", link.getContentType());
		// Without an edit-media link this method returns null instead of throwing, unlike the
		// reading variant above.
		assertNull(new BaseEntityType(entries.get(1)).getMediaLinkForEditing());
	}

	@Test
	public void inlineEntriesOfTheNavigationLinkWithTheTitle() {
		BaseEntityType product = new BaseEntityType(entries.get(0));
		// Inline entries are found by the title of the navigation link, so an unknown title such
		// as Owner gives null rather than an empty list.
		List<IODataEntry> suppliers = product.getInlineEntries(entries.get(0), "Supplier");
		assertEquals(1, suppliers.size());
		assertEquals("Shop.Supplier", suppliers.get(0).getAttribute(new String[] { "category", "term" }));
		assertNull(product.getInlineEntries(entries.get(0), "Owner"));
	}

	@Test
	public void navigationResultIsParsedAgainstTheTargetCollection() throws Exception {
		String data = "<entry xmlns=\"http://www.w3.org/2005/Atom\"><category term=\"Shop.Supplier\"/>"
				+ "<content type=\"application/xml\"/></entry>";
		// A raw navigation answer is parsed on its own, given the source entity and navigation
		// names, and the content element's type attribute survives parsing.
		List<IODataEntry> suppliers = BaseEntityType.getParsedSDMODataEntries(data, parser, schema, "Product", "Supplier");
		assertEquals("application/xml", suppliers.get(0).getAttribute(new String[] { "content", "type" }));
	}

	@Test
	public void payloadsCarryTheEntry() throws Exception {
		BaseEntityType product = new BaseEntityType(entries.get(0));
		// The XML payload keeps the d: prefixed properties. In the JSON payload, numbers stay
		// numbers, booleans stay booleans, and a complex property becomes a nested object, or JSON
		// null when it is unset.
		assertTrue(product.getXmlStringPayload().contains("<d:Name>Lamp</d:Name>"));
		JSONObject json = new JSONObject(product.getJsonStringPayload(parser, schema, "Products"));
		assertEquals(1, json.get("Id"));
		assertEquals(true, json.get("InStock"));
		assertEquals("Walldorf", json.getJSONObject("Address").get("City"));
		json = new JSONObject(new BaseEntityType(entries.get(1)).getJsonStringPayload(parser, schema, "Products"));
		assertTrue(json.isNull("Address"));
	}

	@Test
	public void schemaPropertiesAndLabels() {
		IODataServiceDocument service = new ODataServiceDocument(schema);
		assertEquals("Name", BaseEntityType.getSchemaPropertiesFromCollection(service, "Products").get(1).getName());
		// Unknown collection or complex-type names give null, not an empty list.
		assertNull(BaseEntityType.getSchemaPropertiesFromCollection(service, "Orders"));
		assertEquals("City", BaseEntityType.getSchemaPropertiesFromComplexType(service, "Address").get(0).getName());
		assertNull(BaseEntityType.getSchemaPropertiesFromComplexType(service, "Phone"));
		// A label found in the dictionary is returned, a missing key returns the key itself, and a
		// null dictionary returns null.
		Map<String, String> labels = Collections.singletonMap("Name", "Product name");
		assertEquals("Product name", BaseEntityType.getLabelFromDictionary(labels, "Name"));
		assertEquals("Price", BaseEntityType.getLabelFromDictionary(labels, "Price"));
		assertNull(BaseEntityType.getLabelFromDictionary(null, "Name"));
	}

	/**
	 * Address offers a public constructor taking an IODataProperty; String has none, and
	 * castToComplexType then returns null.
	 */
	public static class Address {
		final String name;

		public Address(IODataProperty property) {
			name = property.getName();
		}
	}

	@Test
	public void complexPropertyBecomesTheCallersClass() {
		List<IODataProperty> properties = BaseEntityType.getSchemaPropertiesFromCollection(new ODataServiceDocument(schema), "Products");
		BaseEntityType product = new BaseEntityType(entries.get(0));
		// The complex property is looked up by its qualified type name, so Shop.Address finds the
		// Address property and Shop.Phone finds nothing.
		IODataProperty address = product.getComplexTypeByName("Shop.Address", properties);
		assertEquals("Address", TypeConverter.castToComplexType(address, Address.class).name);
		assertNull(TypeConverter.castToComplexType(address, String.class));
		assertNull(product.getComplexTypeByName("Shop.Phone", properties));
	}
}
