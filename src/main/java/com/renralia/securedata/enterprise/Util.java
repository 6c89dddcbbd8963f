package com.renralia.securedata.enterprise;

import java.net.URI;

/**
 * Argument checks and string helpers of the public API classes.
 */
final class Util
{
    private Util()
    {
    }

    /**
     * Throws a VeException (ERROR_NULL_ARG) if value is null or an empty string.
     *
     * @param value     - Value to check
     * @param paramName - Parameter name for the error message
     * @throws VeException if the value is null or empty
     */
    static void ensureNotNullOrEmpty(String value, String paramName) throws VeException
    {
        if (isNullOrEmpty(value))
        {
            throw new VeException(VeErrorStrings.CannotBeNullOrEmpty + paramName, ErrorCodes.ERROR_NULL_ARG);
        }
    }

    static boolean isNull(Object value)
    {
        return value == null;
    }

    static boolean isEmpty(String value)
    {
        return value != null && value.isEmpty();
    }

    static boolean isNullOrEmpty(String value)
    {
        return value == null || value.isEmpty();
    }

    /**
     * Null-safe string comparison; two nulls are equal.
     */
    static boolean isEqual(String a, String b)
    {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * Returns the host of a URL, without port.
     *
     * @param url - The URL, e.g. https://host:443/path
     * @return the host name
     * @throws VeException if the URL is null or has no host
     */
    static String getHostName(String url) throws VeException
    {
        ensureNotNullOrEmpty(url, "url");
        String host;
        try
        {
            host = new URI(url.trim()).getHost();
        }
        catch (Exception e)
        {
            throw new VeException("Invalid URL: " + url, ErrorCodes.ERROR_INVALID_ARG, e);
        }
        if (host == null)
        {
            throw new VeException("Invalid URL: " + url, ErrorCodes.ERROR_INVALID_ARG);
        }
        return host;
    }
}
