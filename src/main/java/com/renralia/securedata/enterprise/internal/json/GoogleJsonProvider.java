/*
 * Adapts the Gson library to JsonProvider. Both conversions go through one shared Gson instance,
 * which pretty-prints its output.
 */
package com.renralia.securedata.enterprise.internal.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GoogleJsonProvider implements JsonProvider {

    /**
     * A Gson instance is thread-safe, so this single static instance serves every provider object.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public GoogleJsonProvider() {
    }

    @Override
    public String toJson(Object object) {
        return GSON.toJson(object);
    }

    @Override
    public <T> T fromJson(String response, Class<T> objClass) {
        return GSON.fromJson(response, objClass);
    }
}
