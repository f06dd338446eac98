package com.sap.gwpa.proxy;

/**
 * An exception thrown when mapping an OData type to a Java type. As long as the Edm Types are known, this will not occur
 * for primitive properties. However, if you are working with Entities that have complex properties, this exception
 * might be thrown when mapping the response to the model.
 * 
 */
public class TypeConversionException extends Exception {

    /**
     * Kept fixed so previously serialized instances can still be deserialized after this class
     * changes.
     */
    private static final long serialVersionUID = 4998781834436590212L;

    /**
     * Creates a new instance of this class with a given detail message.
     * 
     * @param message
     *            the detail message
     */
    public TypeConversionException(String message) {
	super(message);
    }

}
