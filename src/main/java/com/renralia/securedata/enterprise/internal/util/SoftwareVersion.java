package com.renralia.securedata.enterprise.internal.util;

/**
 * A four-part software version: major.minor.maintenance.build.
 */
public class SoftwareVersion implements Comparable<SoftwareVersion> {

	/**
	 * The notations a version string can come in.
	 */
	public enum versionStringType {
		/** The java.version property, e.g. "1.8.0_151" or "17.0.15+8" */
		java
	}

	private final int[] parts = new int[4];

	public SoftwareVersion(int major, int minor, int maintenance, int build) {
		parts[0] = major;
		parts[1] = minor;
		parts[2] = maintenance;
		parts[3] = build;
	}

	/**
	 * @param version dotted digits, e.g. "6.9" (missing parts are 0)
	 * @throws NumberFormatException if a part is not a number
	 */
	public SoftwareVersion(String version) {
		parse(version, false);
	}

	public SoftwareVersion(SoftwareVersion other) {
		System.arraycopy(other.parts, 0, parts, 0, parts.length);
	}

	/**
	 * @param version a version in the given notation
	 * @param type the notation; for java, the update after '_' is the build and a suffix
	 *            after '-' or '+' is dropped
	 * @param lenient when true a part that is not a number reads as 0 instead of throwing
	 */
	public SoftwareVersion(String version, versionStringType type, boolean lenient) {
		parse((version == null) ? "" : version.split("[-+]")[0].replace('_', '.'), lenient);
	}

	private void parse(String version, boolean lenient) {
		String[] fields = version.trim().split("\\.");
		for (int i = 0; i < fields.length && i < parts.length; i++) {
			try {
				parts[i] = Integer.parseInt(fields[i].trim());
			} catch (NumberFormatException e) {
				if (!lenient) {
					throw e;
				}
			}
		}
	}

	@Override
	public int compareTo(SoftwareVersion other) {
		return compareTo(other.parts[0], other.parts[1], other.parts[2], other.parts[3]);
	}

	public int compareTo(int major, int minor, int maintenance, int build) {
		int[] other = { major, minor, maintenance, build };
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != other[i]) {
				return Integer.compare(parts[i], other[i]);
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		return parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
	}
}
