package com.amazon.bueller.csapp.rest;

import com.amazon.bueller.csapp.model.BaseModel;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;

/**
 * Json Helper Class
 */
public class JsonHelper {

    private static final ObjectMapper MAPPER;
    
    static {
    	MAPPER = new ObjectMapper();
    	MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    	MAPPER.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
    	MAPPER.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
    }
        
    /**
     * Creates a type reference for the given class
     * @param theClass
     * @return
     */
    public static <T> JavaType contructJavaType(final Class<T> theClass) {
    	return TypeFactory.defaultInstance().uncheckedSimpleType(theClass);
    }
    
    /**
     * Given a byte array and a type mapping for the response, generates an instantiated POJO
     * @param bytes Raw byte data of the JSON response
     * @param theClass Expected response type (corresponding POJO ) - Should be != null
     * @return the POJO, or null if bytes is null. 
     */
    @SuppressWarnings("unchecked")
	public static <T extends BaseModel> T processJson(byte[] bytes, JavaType theClass) throws IOException {
    	T jsonObj = null;
    	
        if( bytes != null ) {
        	jsonObj = (T) MAPPER.reader( theClass ).readValue(bytes);
        }
        
        return jsonObj;
    }
}
