package com.renralia.hv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Factory class emitting internal format objects
 * upon request via the create(name) method. */
public class HvPredefined {
	
	private static final Logger log = LoggerFactory.getLogger(HvPredefined.class.getName());
	
	/** Prefix for predefined format names */
	public final static String PREFIX = "PREDEFINED::";
	
	/** Name of the full Unicode representation with base 32768 encoding. */
	public final static String FULL_UNICODE_BASE32K = "UNICODE_BASE32K";
	
	/** name of the Auto format */
	public final static String AUTO_FPE2 = "AUTO_FPE2";
	
	/** Object factory for predefined internal format.
	 * @param name string form of the predefined format name, must start with ::PREFIX
	 * @return an instance of the corresponding HV top level description object
	 * @throws HvException if an undefined format name is requested, or exceptions
	 * thrown by HvVLS.create().
	 */
	public static HV create (String name) throws HvException {
		// Names must match PREFIX plus the format name exactly, case included. A null or any other
		// name lands in the error branch.
		if ((PREFIX + FULL_UNICODE_BASE32K).equals(name)) {
			// Create NUL - \uFFFF string
			final char[] fullU = {'\0','-','\uffff'};
			HvVLS hv = HvVLS.create();
			hv.setLegacyAlphabet(new String(fullU));
			hv.enableBase32768Encoding();
			return hv;
		} else if ((PREFIX + AUTO_FPE2).equals(name)) {
			return HvAuto.create();
		} else {
			log.error("create(): Unrecognized predefined format name '{}'",name);
			throw new HvException(HvErrorCodes.HV_ERR_UNRECOGNIZED_PREDEFINED_FORMAT,
				"Unrecognized predefined format name '"+name+"'");
		}
	}
}
