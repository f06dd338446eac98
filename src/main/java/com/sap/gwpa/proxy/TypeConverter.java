package com.sap.gwpa.proxy;

import com.sap.mobile.lib.parser.IODataProperty;
import com.sap.mobile.lib.supportability.Logger;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Maps EDM types to the Java types used for them and converts property values between their string form and those
 * Java types.
 * 
 *
 */
public class TypeConverter {

	private final static String TAG = "TypeConverter";
	/**the Dot **/
	private static final String DOT=".";
	private static Logger logger;
	static {
		logger = new Logger();
	}
	/**
	 * Shared by every getAsDate call and uses the default time zone. SimpleDateFormat keeps
	 * mutable parse state inside the instance, so each parse holds its lock.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Convert to a String Type 
	 * @param type
	 * @return
	 * @throws TypeConversionException
	 */
	public static String typeConvert(String type) throws TypeConversionException {
		// The result is a Java type name. Names the switch does not handle, such as "Edm.Date" or
		// "NS.Address", fall through to the default branch.
		switch (EdmTypes.toEdmTypes(type)) {

		case Boolean: {
			type = JavaVariableTypeConstants.BOOLEAN;
			break;
		}
		case Byte: {
			type = JavaVariableTypeConstants.STRING;
			break;
		}
		case Double: {
			type = JavaVariableTypeConstants.DOUBLE;
			break;
		}
		case DateTime: {
			type = JavaVariableTypeConstants.DATE;
			break;
		}
		case Time: {
			type = JavaVariableTypeConstants.STRING;
			break;
		}

		case Int32: {
			type = JavaVariableTypeConstants.INTEGER;
			break;
		}
		case String:
			type = JavaVariableTypeConstants.STRING;
			break;
		case Single: {
			type = JavaVariableTypeConstants.BigDecimal;
			break;
		}
		case Decimal: {
			type = JavaVariableTypeConstants.BigDecimal;
			break;
		}
		case UInt16: {
			type = JavaVariableTypeConstants.INTEGER;
			break;
		}
		case UInt32: {
			type = JavaVariableTypeConstants.INTEGER;
			break;
		}
		case UInt64: {
			type = JavaVariableTypeConstants.DOUBLE;
			break;
		}
		case Int16: {
			type = JavaVariableTypeConstants.INTEGER;
			break;
		}
		case Int64: {
			type = JavaVariableTypeConstants.LONG;
			break;
		}
		case Binary: {
			type = JavaVariableTypeConstants.STRING;
			break;
		}
		case SByte: {
			type = JavaVariableTypeConstants.INT;
			break;
		}
		case Guid: {
			type = JavaVariableTypeConstants.UUID;
			break;
		}
		case DateTimeOffset: {
			type = JavaVariableTypeConstants.DATE;
			break;
		}
		// Qualified names keep the text after the first dot, so "NS.Address" becomes "Address".
		// Unqualified unknown names throw.
		default: {
			/**changing from complex type to edm type, split the string with the dots**/
			if(type.contains(DOT))
			{
				type = type.substring(type.indexOf(DOT)+1);
			}
			else
			{
				throw new TypeConversionException("Unknown EDM Type found : " + type);
			}
		}
		}

		return type;
	}
	
	/**
	 * Types without a case, such as Date and NOVALUE, yield "". For every handled
	 * type the value must be non-null.
	 */
	public static String convertToString(String edmxType, Object value) {
		String res = "";
		switch (EdmTypes.toEdmTypes(edmxType)) {

		case Boolean: {
			res = value.toString();
			break;
		}
		case Byte: {
			res = value.toString();
			break;
		}
		case Double: {
			res = value.toString();
			break;
		}
		// The value must be something SimpleDateFormat can format, such as a Date. Output is in
		// the default time zone with no offset.
		case DateTime: {
			// yyyy-MM-dd HH:mm:ss
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String s = formatter.format(value);
			// replace the white space with "T"
			res = s.replace(" ", "T");
			break;
		}
		case Time: {
			res = value.toString();
			break;
		}

		case Int32: {
			res = value.toString();
			break;
		}
		case String: {
			res = value.toString();
			break;
		}
		case Single: {
			res = value.toString();
			break;
		}
		case Decimal: {
			res = value.toString();
			break;
		}
		case UInt16: {
			res = value.toString();
			break;
		}
		case UInt32: {
			res = value.toString();
			break;
		}
		case UInt64: {
			res = value.toString();
			break;
		}
		case Int16: {
			res = value.toString();
			break;
		}
		case Int64: {
			res = value.toString();
			break;
		}
		case Binary: {
			res = value.toString();
			break;
		}
		case SByte: {
			res = value.toString();
			break;
		}
		case Guid: {
			res = value.toString();
			break;
		}
		// Written with the offset of the default time zone, e.g. "2024-03-05T14:30:15+01:00".
		case DateTimeOffset: {
			res = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(value);
			break;
		}

		}
		return res;
	}

	/**
	 * Cast the property to any generic type
	 * @param property Object of the property
	 * @param javaType Class of the complex type
	 * @return Object of the complex type
	 */
	public static <T> T castToComplexType (Object property, Class<T> javaType) {
		T res = null;

		// The constructor of the generated class is passed a raw IODataProperty
		try {
			// javaType needs a public constructor taking one IODataProperty. Any reflection
			// failure is logged and null is returned.
			@SuppressWarnings("unchecked")
			Class<IODataProperty>[] partypes = new Class[1];
			partypes[0] = IODataProperty.class;
			Constructor<T> c = javaType.getConstructor(partypes);
			res = c.newInstance(property);

		} catch (Exception e) {
			logger.e(TAG, e.getLocalizedMessage(), e, "castToComplexType");
		}

		return res;
	}

	/**
	 * convert a String property 
	 * @param property Object of the property
	 * @return Object of the String type
	 */
	public static <T> T getAsString(Object property) {
		// A non-null property must be a String, otherwise a ClassCastException is thrown.
		T res;
		if (null == property)
			res = null;
		else
			res = (T) new String((String) property);
		return res;
	}

	/**
	 * convert a Date property 
	 * @param property Object of the property
	 * @return Object of the Date type
	 */
	public static Date getAsDate(String property) {
		Date res = null;
		if(null == property)
			return null;
		try {
			if (property.equals(""))
				return null;
			// Test for /Date(milliseconds)/ case
			if (property.indexOf("(") != -1 && property.indexOf(")") != -1) {
				String timeString = property.substring(property.indexOf("(") + 1, property.indexOf(")"));
				long millis = Long.valueOf(timeString);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(millis);
				res = calendar.getTime();
			} else {
				// "T" is replaced by a space to match the shared formatter. A parse failure is
				// logged and null is returned.
				synchronized (formatter) {
					res = formatter.parse(property.replace("T", " "));
				}
			}

		} catch (Exception e) {
			logger.e(TAG, e.getLocalizedMessage(), e, "getAsDate");
		}
		return res;
	}

	/**
	 * convert a Double property 
	 * @param property Object of the property
	 * @return Object of the Double type
	 */
	public static <T> T getAsDouble(Object property) {
		T res;
		if(null == property)
			res = null;
		else
			res =  (T) Double.valueOf((String)property);
		return res;
	}

	/**
	 * convert a Long property 
	 * @param property Object of the property
	 * @return Object of the Long type
	 */
	public static Long getAsLong(Object property) {
		Long res;
		if(null == property)
			res = null;

		else if (property.toString().contains("L"))
		{
			res = Long.valueOf(property.toString().replace("L", ""));
		}
		else
		{
			res = Long.valueOf(property.toString());
		}
		return res;
	}

	/**
	 * Convert to a Boolean property 
	 * @param property
	 * @return
	 */
	public static <T> T getAsBoolean(Object property) {
		T res;
		if(null == property)
			res = null;
		else if (((String)property).equalsIgnoreCase(""))
			res =  (T) Boolean.TRUE;
		else if (Boolean.valueOf((String)property) == true)
			res =  (T) Boolean.TRUE;
		else
			res =  (T) Boolean.FALSE;
		return res;
	}

	/**
	 * convert a BigDecimal property 
	 * @param property Object of the property
	 * @return Object of the BigDecimal type
	 */
	public static BigDecimal getAsFloat(String property) {
		BigDecimal res;
		if(null == property)
			res = null;
		else
			res = new BigDecimal(property);
		return res;
	}

	/**
	 * convert a Int property 
	 * @param property Object of the property
	 * @return Object of the int type
	 */
	public static <T> T getAsInt(Object property) {
		T res;
		if(null == property)
			res = null;
		else
			res = (T) Integer.valueOf(property.toString());
		return res;
	}

	/**
	 * Convert a String property to a UUID 
	 * @param property Object of the property
	 * @return Object of the UUID type
	 */
	public static <T> T getAsUUID(Object property) {
		T res;
		if (null == property)
			res = null;
		else
			res = (T) UUID.fromString((String)property);
		return res;
	}

}
