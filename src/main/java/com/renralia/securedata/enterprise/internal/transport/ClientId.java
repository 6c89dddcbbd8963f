package com.renralia.securedata.enterprise.internal.transport;

import com.renralia.securedata.enterprise.ErrorCodes;
import com.renralia.securedata.enterprise.VeException;
import com.renralia.securedata.enterprise.internal.BuildConfig;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The client identifier sent to the KeyServer for auditing, e.g.
 * <code>product=app/1.0;api=name/version;os=Linux/6.1;device=dev/2;label=value</code>.
 * Each name and value is URL-encoded, so the value is safe inside an XML
 * attribute and an HTTP header.
 */
public class ClientId {

	/** Maximum length of a name or version field. */
	private static final int MAX_FIELD_LENGTH = 64;

	private static final String PRODUCT_SPECIAL_CHARS = ".(){}[]-_";

	private final String product;
	private final String os;
	private final String device;
	private final String value;

	/**
	 * Every argument may be null; a part without a name is left out.
	 */
	public ClientId(String productName, String productVersion, String deviceName, String deviceVersion,
			String osName, String osVersion, Map<String, String> customExtensions) {
		this.product = part(productName, productVersion);
		this.os = part(osName, osVersion);
		this.device = part(deviceName, deviceVersion);

		StringBuilder sb = new StringBuilder();
		if (product != null) {
			sb.append("product=").append(product).append(';');
		}
		sb.append("api=").append(getApi());
		if (os != null) {
			sb.append(";os=").append(os);
		}
		if (device != null) {
			sb.append(";device=").append(device);
		}
		if (customExtensions != null) {
			for (Map.Entry<String, String> ext : customExtensions.entrySet()) {
				if (ext.getKey() != null && !ext.getKey().isEmpty()) {
					sb.append(';').append(encode(ext.getKey())).append('=').append(encode(ext.getValue()));
				}
			}
		}
		this.value = sb.toString();
	}

	private static String part(String name, String version) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		return encode(name) + "/" + encode(version);
	}

	private static String encode(String s) {
		return (s == null) ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	public String getValue() {
		return value;
	}

	public String getProduct() {
		return product;
	}

	public String getApi() {
		return encode(BuildConfig.NAME) + "/" + encode(BuildConfig.VERSION);
	}

	public String getFramework() {
		return "java/" + encode(System.getProperty("java.version"));
	}

	public String getOS() {
		return os;
	}

	public String getDevice() {
		return device;
	}

	/**
	 * The client identifier carries no host name.
	 */
	public String getHostname() {
		return null;
	}

	public static String getApiVersion() {
		return BuildConfig.VERSION;
	}

	public static int getApiVersionNumber() {
		return BuildConfig.VERSION_NUMBER;
	}

	/**
	 * A null or empty value passes; a longer one than 64 characters does not.
	 */
	public static void validateFieldLength(String value, String fieldName) throws VeException {
		if (value != null && value.length() > MAX_FIELD_LENGTH) {
			throw new VeException(String.format("The Client Identifier %s field length exceeded allowed limit of %d.",
					fieldName, MAX_FIELD_LENGTH), ErrorCodes.ERROR_INVALID_ARG);
		}
	}

	/**
	 * Only printable ASCII (0x20-0x7E) is allowed.
	 */
	public static void validateFieldString(String value, String fieldName) throws VeException {
		if (value != null && !value.chars().allMatch(c -> c >= 0x20 && c <= 0x7E)) {
			throw new VeException(String.format(
					"The Client Identifier %s field can only contain printable ASCII characters.", fieldName),
					ErrorCodes.ERROR_INVALID_ARG);
		}
	}

	/**
	 * Only ASCII letters, digits and . ( ) { } [ ] - _ are allowed.
	 */
	public static void validateProductFieldString(String value) throws VeException {
		if (value != null && !value.chars().allMatch(c -> (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
				|| (c >= '0' && c <= '9') || PRODUCT_SPECIAL_CHARS.indexOf(c) >= 0)) {
			throw new VeException(
					"The Client Identifier product field can contain only letters, digits and . ( ) { } [ ] - _",
					ErrorCodes.ERROR_INVALID_ARG);
		}
	}
}
