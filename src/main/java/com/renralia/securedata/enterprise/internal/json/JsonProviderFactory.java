package com.renralia.securedata.enterprise.internal.json;

public class JsonProviderFactory {

    // Provider class is loaded by name via reflection
    private static final String JSON_PROVIDER_CLASS = "com.renralia.securedata.enterprise.internal.json.GoogleJsonProvider";

    /**
     * Create a JsonProvider from the dependencies jar files
     *
     * @return a JsonProvider from the dependencies jar files
     */
    public static JsonProvider getProvider() {

        // Look up and instantiate the Google Json provider
        try {
            // Each call builds a new instance. The named class needs an accessible no-argument
            // constructor and must implement JsonProvider, or the cast fails inside the try.
            return (JsonProvider) Class.forName(JSON_PROVIDER_CLASS).getDeclaredConstructor().newInstance();
        }
        // if loading or instantiation fails, throw RuntimeException
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
