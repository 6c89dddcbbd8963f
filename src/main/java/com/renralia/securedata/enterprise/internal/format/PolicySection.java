/*
 * Four policy section constants; their declaration order fixes each ordinal.
 */
package com.renralia.securedata.enterprise.internal.format;

public enum PolicySection {
	encryptionSettings,
	encryptionSettingsV2,
	encryptionSettingsVersioned,
	encryptionSettingsVersionedV2,
}
