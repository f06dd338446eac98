package com.sap.gwpa.proxy;

/**
 * The simple names of the Java types that {@link TypeConverter#typeConvert(String)} maps EDM types to.
 */
public class JavaVariableTypeConstants {

	public static final String BOOLEAN = "Boolean";
	public static final String STRING = "String";
	public static final String DOUBLE = "Double";
	public static final String DATE = "Date";
	public static final String INTEGER = "Integer";
	public static final String BigDecimal = "BigDecimal";
	public static final String LONG = "Long";
	public static final String INT = "int";
	public static final String UUID = "UUID";
}
