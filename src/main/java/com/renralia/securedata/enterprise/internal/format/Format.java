/*
 * Provides the common base for format descriptions, where every field is written through a setter
 * that does nothing once the object is built. A caller gets a subclass, for example from
 * FormatFactory.getFormat, and fills it through setters. The caller then calls formatBuild, which
 * locks the object only if the subclass's validateFormat returns true. compareTo orders formats by
 * name, and toString prints the shared fields line by line.
 */
package com.renralia.securedata.enterprise.internal.format;

import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public abstract
class Format 
implements Comparable<Format>, Validate{
	protected String name;
	protected String serverVersion;
	protected SoftwareVersion sv;
	protected String tableName;
	protected int keyNumber;
	protected int maxKeyNumber;
	protected MaskInfo defaultMaskInfo;
	protected FormatBoolean obviouslyProtectedMode;
	protected FormatBoolean statelessProtectionType;
	/**
	 * The lock only stops reassignment of this list; getCustomMaskInfo returns the list itself, so
	 * entries added through it after formatBuild still land.
	 */
	protected ArrayList<CustomMaskInfo> customMaskInfo = new ArrayList<>();
	FormatType formatType;
	ProtectionType protectionType;
	protected KeyGroup keyGroup;
	/**
	 * A TreeSet keeps mappings in natural order and drops any that compare equal to one already
	 * held, so BinMapping elements must be mutually comparable.
	 */
	private Set<BinMapping> binMapping = new TreeSet<>();
	/**
	 * Set only by formatBuild and never cleared, so once true every setter guarded by isBuilt
	 * becomes a silent no-op.
	 */
	private boolean finalized;
	
	/**
	 * Both FormatBoolean fields and formatType start as unknown rather than null, while
	 * protectionType, keyGroup and the string fields stay null until set.
	 */
	public Format() {
		defaultMaskInfo = new MaskInfo();
		obviouslyProtectedMode = FormatBoolean.unknown;
		statelessProtectionType = FormatBoolean.unknown;
		formatType = FormatType.unknown;
		finalized = false;
	}

	protected boolean isBuilt() {
		return finalized;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * A call after a successful formatBuild is ignored without an exception, so a caller cannot
	 * tell a dropped write from an accepted one; the other setters follow the same rule.
	 */
	public void setName(String name) {
		if (!isBuilt()) {
			this.name = name;
		}
	}
	
	public String getServerVersion() {
		return serverVersion;
	}
	
	public void setServerVersion(String serverVersion) {
		if (!isBuilt()) {
			this.serverVersion = serverVersion;
		}
	}
	
	public SoftwareVersion getSoftwareVersion() {
		return sv;
	}
	
	public void setSoftwareVersion(SoftwareVersion sv) {
		if (!isBuilt()) {
			this.sv = sv;
		}
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public void setTableName(String tableName) {
		if (!isBuilt()) {
			this.tableName = tableName;
		}
	}
	
	public int getKeyNumber() {
		return keyNumber;
	}
	
	public void setKeyNumber(int keyNumber) {
		if (!isBuilt()) {
			this.keyNumber = keyNumber;
		}
	}
	
	public int getMaxKeyNumber() {
		return maxKeyNumber;
	}
	
	public void setMaxKeyNumber(int maxKeyNumber) {
		if (!isBuilt()) {
			this.maxKeyNumber = maxKeyNumber;
		}
	}
	
	public FormatBoolean isObviouslyProtectedMode() {
		return obviouslyProtectedMode;
	}
	
	public void setObviouslyProtectedMode(FormatBoolean obviouslyProtectedMode) {
		if (!isBuilt()) {
			this.obviouslyProtectedMode = obviouslyProtectedMode;
		}
	}
	
	public FormatBoolean isStatelessProtectionType() {
		return statelessProtectionType;
	}
	
	public void setStatelessProtectionType(FormatBoolean statelessProtectionType) {
		if (!isBuilt()) {
			this.statelessProtectionType = statelessProtectionType;
		}
	}
	
	public FormatType getFormatType() {
		return formatType;
	}
	
	public void setFormatType(FormatType formatType) {
		if (!isBuilt()) {
			this.formatType = formatType;
		}
	}
	
	public ProtectionType getProtectionType() {
		return protectionType;
	}
	
	public void setProtectionType(ProtectionType protectionType) {
		if (!isBuilt()) {
			this.protectionType = protectionType;
		}
	}
	
	public KeyGroup getKeyGroup() {
		return keyGroup;
	}
	
	public void setKeyGroup(KeyGroup keyGroup) {
		if (!isBuilt()) {
			this.keyGroup = keyGroup;
		}
	}
	
	public Set<BinMapping> getBinMapping() {
		return binMapping;
	}
	
	public void setBinMapping(Set<BinMapping> binMapping) {
		if (!isBuilt()) {
			this.binMapping = binMapping;
		}
	}
	
	public ArrayList<CustomMaskInfo> getCustomMaskInfo() {
		return customMaskInfo;
	}
	
	public void setCustomMaskInfo(ArrayList<CustomMaskInfo> customMaskInfo) {
		if (!isBuilt()) {
			this.customMaskInfo = customMaskInfo;
		}
	}

	/**
	 * Ordering depends only on name, so two formats with the same name compare as equal, and a
	 * null name on either side throws NullPointerException.
	 */
	@Override
	public 
	int compareTo(Format o) {
		return name.compareTo(o.name);
	}
	
	@Override
	public
	String toString() {
		StringBuffer buf = new StringBuffer();
		
		if (name != null) {
			buf.append(String.format("name: %s\n", name));
		}
		if (serverVersion != null) {
			buf.append(String.format("serverVersion: %s\n", serverVersion));
		}
		if (tableName != null) {
			buf.append(String.format("tableName: %s\n", tableName));
		}
		buf.append(String.format("keyNumber: %d\n", keyNumber));
		buf.append(String.format("maxKeyNumber: %d\n", maxKeyNumber));
		// defaultMaskInfo is printed without a null check, so after setMaskInfo(null) this line
		// throws; sv and customMaskInfo are not printed.
		buf.append(String.format("maskInfo: %s\n", defaultMaskInfo.toString()));
		if (obviouslyProtectedMode != null) {
			buf.append(String.format("obviouslyProtectedMode: %s\n", obviouslyProtectedMode.toString()));
		}
		if (statelessProtectionType != null) {
			buf.append(String.format("statelessProtectionType: %s\n", statelessProtectionType.toString()));
		}
		if (formatType != null) {
			buf.append(String.format("formatType: %s\n", formatType.toString()));
		}
		if (protectionType != null) {
			buf.append(String.format("protectionType: %s\n", protectionType.toString()));
		}
		if (keyGroup != null) {
			buf.append(String.format("keyGroup: %s\n", keyGroup.toString()));
		}
		if (binMapping != null) {
			buf.append(String.format("binMapping: %s\n", binMapping.toString()));
		}
		
		return buf.toString();
	}
	
	public void setMaskInfo(MaskInfo defaultMaskInfo) {
		if (!isBuilt()) {
			this.defaultMaskInfo = defaultMaskInfo;
		}
	}
	
	public MaskInfo getMaskInfo() {
		return defaultMaskInfo;
	}
	
	/**
	 * Returns the same field as isObviouslyProtectedMode; statelessProtectionType likewise has
	 * both accessor forms.
	 */
	public FormatBoolean getObviouslyProtectedMode() {
		return obviouslyProtectedMode;
	}
	
	public
	FormatBoolean getStatelessProtectionType() {
		return statelessProtectionType;
	}
		
	/**
	 * When validateFormat returns false nothing changes and the object stays editable, so a caller
	 * can correct fields and call this again.
	 */
	public void formatBuild() {
		if (validateFormat()) {
			finalized = true;
		}
	}
}
