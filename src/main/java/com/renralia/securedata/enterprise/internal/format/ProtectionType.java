/*
 * Six protection types, with unknown first at ordinal zero.
 */
package com.renralia.securedata.enterprise.internal.format;

public enum ProtectionType {
	unknown,
	FPE1,
	FPE2,
	SST1,
	SST2,
	FPH
}
