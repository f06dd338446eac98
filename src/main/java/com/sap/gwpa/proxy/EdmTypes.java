package com.sap.gwpa.proxy;

/**
 * An enumeration type which describes the data types in OData.
 * 
 */
public enum EdmTypes {

	/**
	 * Constant names must match the text after the namespace exactly, including case, because
	 * toEdmTypes uses valueOf.
	 */
	String, Int32, Single, Double,Byte, Date, DateTime, Time, Boolean, BigDecimal, UInt16, UInt32, UInt64,NOVALUE, Int16, Int64, Binary, SByte, Guid,
	DateTimeOffset, Decimal;
	/**the Dot **/
	private static final String DOT="." ;
	
	/**
	 * Gets the Edm Type from the string value
	 * @param str String
	 * @return Enum Value
	 */
	public static EdmTypes toEdmTypes(String str)
	{
		try 
		{
			/**changing from complex type to edm type, split the string with the dots*/
			String tmpStr= str;
			// Only the text after the first dot is kept, so "Edm.Int32" becomes Int32, while
			// "A.B.Int32" becomes "B.Int32" and resolves to NOVALUE.
			if(str.contains(DOT))
			{
				tmpStr = str.substring(str.indexOf(DOT)+1);
			}
			return valueOf(tmpStr);
		} 
		catch (Exception ex)
		{
			// Null input and unknown names both end up here.
			return NOVALUE;
		}
	}

}
