/*
 * Tests ODataQuery URL building, ServiceNegotiator's catalog query and the parsing of its answer,
 * and TypeConverter's mapping of EDM types and its value readers. The negotiator test runs as one
 * sequence: each setter changes state that a later assertion reads, so reordering its steps
 * changes the outcome. The date part also runs readers on several threads to check that parallel
 * parsing gives each thread its own correct result.
 */
package com.sap.gwpa.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryAndTypesTest {

	@Test
	public void queryBuildsAnEncodedServiceUrl() throws Exception {
		// Option values are form-encoded: a space becomes +, a quote %27 and a comma %2C.
		String url = new ODataQuery("http://host/svc/Products").top(5).filter("Name eq 'A'").orderBy("Name desc")
				.select("Id,Name").expand("Supplier").addParameter("sap-client", "100").getUrl();
		assertTrue(url.startsWith("http://host/svc/Products?"));
		// Parameter order is not asserted, so the part after ? is split on & and compared as a
		// set.
		assertEquals(new HashSet<String>(Arrays.asList("$top=5", "$filter=Name+eq+%27A%27", "$orderby=Name+desc",
				"$select=Id%2CName", "$expand=Supplier", "sap-client=100")),
				new HashSet<String>(Arrays.asList(url.substring(url.indexOf('?') + 1).split("&"))));
		// A null key and a null value each make addParameter throw IllegalArgumentException.
		for (String[] pair : new String[][] { { null, "v" }, { "k", null } }) {
			try {
				new ODataQuery("http://host/svc/").addParameter(pair[0], pair[1]);
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void negotiatorBuildsTheCatalogQueryAndReadsTheAnswer() throws Exception {
		ServiceNegotiator negotiator = new ServiceNegotiator("https://gw:8443/sap/svc/?a=1", "/sap/CATALOG");
		negotiator.setTechnicalServiceVersionMax(2);
		// No query is built while the technical service name is unset.
		assertNull(negotiator.getBestMatchingServiceQuery());
		negotiator.setTechnicalServiceName("ZSHOP");
		// A range of 0 to 0, a negative minimum, and a minimum above the maximum each give no
		// query.
		for (int[] versions : new int[][] { { 0, 0 }, { -1, 2 }, { 3, 2 } }) {
			negotiator.setTechnicalServiceVersionMin(versions[0]);
			negotiator.setTechnicalServiceVersionMax(versions[1]);
			assertNull(negotiator.getBestMatchingServiceQuery());
		}
		negotiator.setTechnicalServiceVersionMin(1);
		assertEquals("https://gw:8443/sap/CATALOG/BestMatchingService?TechnicalServiceName='ZSHOP'"
				+ "&TechnicalServiceVersionMin=1&TechnicalServiceVersionMax=2", negotiator.getBestMatchingServiceQuery().getUrl());

		// Elements are read with or without the d: prefix, and a trailing slash is added to the
		// service URL when it is missing.
		assertTrue(negotiator.parseBestMatchingServiceResult("<entry xmlns:d=\"urn:d\"><d:ServiceUrl>http://gw/shop</d:ServiceUrl>"
				+ "<d:TechnicalServiceVersion>2</d:TechnicalServiceVersion></entry>"));
		assertEquals("http://gw/shop/", negotiator.getBestMatchingServiceUrl());
		assertTrue(negotiator.parseBestMatchingServiceResult("<entry><ServiceUrl>http://gw/shop3/</ServiceUrl>"
				+ "<TechnicalServiceVersion>3</TechnicalServiceVersion></entry>"));
		// Empty text, an unclosed entry, and an entry without TechnicalServiceVersion each return
		// false and leave the last good result, shop3 at version 3, in place.
		for (String bad : new String[] { "", "<entry><ServiceUrl>http://gw/x</ServiceUrl>", "<entry><ServiceUrl>http://gw/x</ServiceUrl></entry>" }) {
			assertFalse(negotiator.parseBestMatchingServiceResult(bad));
		}
		assertEquals("http://gw/shop3/", negotiator.getBestMatchingServiceUrl());
		assertEquals("3", negotiator.getBestMatchingServiceVersion());
	}

	@Test
	public void typeConverterMapsTypesAndReadsValues() throws Exception {
		// Pairs of an EDM name and its expected Java type name; for example Edm.UInt64 maps to
		// Double and Edm.SByte to the primitive int.
		String[] types = { "Boolean", "Boolean", "Byte", "String", "Double", "Double", "DateTime", "Date", "Time", "String",
				"Int32", "Integer", "String", "String", "Single", "BigDecimal", "Decimal", "BigDecimal", "UInt16", "Integer",
				"UInt32", "Integer", "UInt64", "Double", "Int16", "Integer", "Int64", "Long", "Binary", "String", "SByte", "int",
				"Guid", "UUID", "DateTimeOffset", "Date" };
		for (int i = 0; i < types.length; i += 2) {
			assertEquals(types[i], types[i + 1], TypeConverter.typeConvert("Edm." + types[i]));
		}
		// A non-Edm qualified name maps to the part after the namespace, while a name with no
		// namespace throws TypeConversionException.
		assertEquals("Address", TypeConverter.typeConvert("Shop.Address"));
		try {
			TypeConverter.typeConvert("Address");
			fail();
		} catch (TypeConversionException expected) {
		}

		// GregorianCalendar months are zero-based, so month 2 is March, and the time is local.
		Date date = new GregorianCalendar(2024, 2, 5, 14, 30, 15).getTime();
		assertEquals("2024-03-05T14:30:15", TypeConverter.convertToString("Edm.DateTime", date));
		assertEquals(date, TypeConverter.getAsDate("2024-03-05T14:30:15"));
		// DateTimeOffset adds Z or a signed hh:mm offset, and getAsDate reads both forms back to
		// the same instant.
		String offset = TypeConverter.convertToString("Edm.DateTimeOffset", date);
		assertTrue(offset, offset.matches("2024-03-05T14:30:15(Z|[+-]\\d\\d:\\d\\d)"));
		assertEquals(date, TypeConverter.getAsDate(offset));
		// Four threads each parse their own day 2000 times; any thread getting another day's
		// result, or null, adds to the count, which must stay zero.
		final AtomicInteger wrong = new AtomicInteger();
		Thread[] readers = new Thread[4];
		for (int i = 0; i < readers.length; i++) {
			final Date day = new GregorianCalendar(2024, 2, i + 1, 14, 30, 15).getTime();
			final String text = "2024-03-0" + (i + 1) + "T14:30:15";
			readers[i] = new Thread(() -> {
				for (int n = 0; n < 2000; n++) {
					if (!day.equals(TypeConverter.getAsDate(text))) {
						wrong.incrementAndGet();
					}
				}
			});
			readers[i].start();
		}
		for (Thread reader : readers) {
			reader.join();
		}
		assertEquals(0, wrong.get());
		// The /Date(ms)/ form is read as epoch milliseconds, and unparsable text gives null
		// instead of an exception.
		assertEquals(new Date(1700000000000L), TypeConverter.getAsDate("/Date(1700000000000)/"));
		assertNull(TypeConverter.getAsDate("tomorrow"));
		// getAsLong accepts a trailing L, getAsBoolean treats empty text as true and no as false,
		// and getAsFloat returns a BigDecimal.
		assertEquals(Long.valueOf(42), TypeConverter.getAsLong("42L"));
		assertEquals(Boolean.TRUE, TypeConverter.getAsBoolean(""));
		assertEquals(Boolean.FALSE, TypeConverter.getAsBoolean("no"));
		assertEquals(new BigDecimal("1.5"), TypeConverter.getAsFloat("1.5"));
		assertEquals(Double.valueOf(2.5), TypeConverter.getAsDouble("2.5"));
		assertEquals(Integer.valueOf(7), TypeConverter.getAsInt("7"));
		assertEquals("text", TypeConverter.getAsString("text"));
		assertEquals(new UUID(0, 1), TypeConverter.getAsUUID("00000000-0000-0000-0000-000000000001"));
	}
}
