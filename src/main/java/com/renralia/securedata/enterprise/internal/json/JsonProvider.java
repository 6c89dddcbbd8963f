/*
 * Declares the two JSON conversions: object to string, and string to an instance of a given class.
 */
package com.renralia.securedata.enterprise.internal.json;

public interface JsonProvider {

    public String toJson(Object object);

    public <T> T fromJson(String response, Class<T> objClass);

}
