/*
 * Builds a configured HV format object from a parsed format description. Callers use
 * isPredefinedFormat to choose between two paths. predefinedFormatCreator hands an uppercased name
 * to HvPredefined. formatCreator switches on the format type text, casts the format to its
 * subtype, builds the matching HV variant and sets its flags. Embedded variants take their payload
 * key number and capacity from EFPE2, and the format's MaskInfo is applied last to whichever
 * variant was built.
 */
package com.renralia.securedata.enterprise.internal.format;

import com.renralia.hv.HV;
import com.renralia.hv.HvCC;
import com.renralia.hv.HvCCEmbedded;
import com.renralia.hv.HvDate;
import com.renralia.hv.HvDecimal;
import com.renralia.hv.HvException;
import com.renralia.hv.HvNumbers;
import com.renralia.hv.HvPredefined;
import com.renralia.hv.HvSFS;
import com.renralia.hv.HvSSN;
import com.renralia.hv.HvSSNEmbedded;
import com.renralia.hv.HvVLS;
import com.renralia.hv.HvVLSe;
import com.renralia.securedata.enterprise.EFPE2;
import com.renralia.securedata.enterprise.VeException;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class HvFormatCreator.
 */
public class HvFormatCreator {
	/** The Constant log. */
	private final static Logger log = LoggerFactory.getLogger(HvFormatCreator.class.getName());
    
	/**
	 * Method to check For Predefined Format.
	 *
	 * @param formatName  Name of the format.
	 * @return  True if predefined format, false otherwise.
	 */
	public static boolean isPredefinedFormat(String formatName) {
		// Matching ignores case, so "predefined::ssn" qualifies; Locale.ENGLISH keeps the
		// uppercasing independent of the default locale.
		return formatName.toUpperCase(Locale.ENGLISH).startsWith("PREDEFINED::");
	}
	
	/**
	 * Method to convert ranges to characterSet.
	 *
	 * @param value  Input format value
	 * @return  Character Set to be used
	 */
	private static String convertRangetoCharSet(String value) {
		// Each comma-separated piece is a decimal code or a low-high pair; codes become chars and
		// pairs keep a literal dash, so "65-90,48" yields "A-Z0". Only the first two dash parts
		// are read, and an empty or non-numeric piece throws NumberFormatException, which
		// formatCreator's catch does not intercept.
		StringBuilder characterString = new StringBuilder();
		String[] ranges = value.split(",");
		for(String range : ranges) {
			String[] val = range.split("-");
			characterString.append((char)Integer.parseInt(val[0]));
			if( val.length == 2) {
				characterString.append("-");
				characterString.append((char)Integer.parseInt(val[1]));
			}
		}
		return characterString.toString();	
	}
	
	/**
	 * Predefined format creator.
	 *
	 * @param predefinedFormatName  Name of the format
	 * @return HV Format.
	 * @throws HvException If Predefined format query failed.
	 */
	public static HV predefinedFormatCreator(String predefinedFormatName) throws HvException {
		//Creating Predefined Format
		return HvPredefined.create(predefinedFormatName.toUpperCase(Locale.ENGLISH));
	}
	
	/**
	 * Format creator.
	 *
	 * @param format  Format object of input data
	 * @param efpe2   EFPE2 settings supplying the embedded key number and its size
	 * @param allowNetEmpty  Whether net-empty input is allowed
	 * @param keyNumberorZero  integer value of key number or zero 
	 * @return HV Format.
	 * @throws VeException If the format is null, invalid or not an EFPE format
	 * @throws HvException If creating the HV format failed.
	 * @throws VeInternalException If an internal error occurred
	 */
	public static HV formatCreator(Format format, EFPE2 efpe2, boolean allowNetEmpty, int keyNumberorZero) throws VeException, HvException, VeInternalException {		
		if (!Objects.nonNull(format)) {
			log.error("formatCreator failed: NULL format");
			throw new FormatException("Format cannot be null");
		}
		HV hv = null;
		try {
			//creating masking info mask 
			MaskInfo mask = format.getMaskInfo();

			// The type's string form picks both the case and the cast; each case must set hv or
			// throw, because the mask step after the switch dereferences hv.
			switch (format.getFormatType().toString()) {
			
			//Creating VLS Format
			case "VLS":
				HvVLS hvVLS = HvVLS.create();
				if(((FormatSFS_VLS) format).getUnicode() == FormatBoolean.FormatTrue) {
					hvVLS.setLegacyAlphabet(convertRangetoCharSet(((FormatSFS_VLS) format).getValue()));
				} else {
					hvVLS.setLegacyAlphabet(((FormatSFS_VLS) format).getValue());
				}
				// Net-empty input is rejected only when the caller disallows it; VLS, embedded
				// VLS, CC and SSN all follow this rule, while Number, SFS and Date do not set it.
				if(allowNetEmpty == false) {
					hvVLS.rejectNetEmpty();
				}
				
				// Only an explicit FormatFalse turns chaff off; FormatTrue or null keeps the HV
				// default.
				if(((FormatSFS_VLS) format).getIgnoreOutOfRange() == FormatBoolean.FormatFalse) {
					hvVLS.setNoChaff();
				}
				
				hv = hvVLS;
				break;
			
			//Creating VLSe Format
			case "EmbeddedVLS":
				// Embedded VLS needs EFPE2, because the payload key number and its capacity come
				// from it.
				if (!Objects.isNull(efpe2)) {
					HvVLSe hvVLSe = HvVLSe.create();
					if(((FormatEmbeddedVLS) format).getUnicode() == FormatBoolean.FormatTrue) {
						String plainAlpha = ((FormatEmbeddedVLS) format).getPlaintextAlphabet();
						String plainCharSet = convertRangetoCharSet(plainAlpha);
						String cipherAlpha = ((FormatEmbeddedVLS) format).getCiphertextAlphabet();
						String cipherCharSet = convertRangetoCharSet(cipherAlpha);
						hvVLSe.setLegacyAlphabets(plainCharSet, cipherCharSet);
					} else {
						hvVLSe.setLegacyAlphabets(((FormatEmbeddedVLS) format).getPlaintextAlphabet(), 
								((FormatEmbeddedVLS) format).getCiphertextAlphabet());
					}
					
					if(allowNetEmpty == false) {
						hvVLSe.rejectNetEmpty();
					}
					
					if(((FormatEmbeddedVLS) format).getIgnoreOutOfRange() == FormatBoolean.FormatFalse) {
						hvVLSe.setNoChaff();
					}
					// A key number of zero means "use the current key": with current key 3,
					// passing 0 embeds 3, while passing 5 embeds 5.
					hvVLSe.setEmbeddedPayload((keyNumberorZero == 0)?efpe2.getCurrentKeyNumber():keyNumberorZero);
					hvVLSe.setRequiredPayloadCapacity(efpe2.getKeyNumSize());
	
					hv = hvVLSe;
				} else {
					log.error("formatCreator failed: Not an EFPE format");
					throw new FormatException("The provided format is not an EFPE format");
				}
				break;
				
			//Creating CC Format
			case "CC":
				FormatCC formatCC = (FormatCC)format;
				HvCC hvCC;
				// A table name selects the embedded CC variant with the same payload setup as
				// embedded VLS; without one, a plain HvCC is built and efpe2 is not read.
				if (Objects.nonNull(format.getTableName())) {
					HvCCEmbedded hvCCe = HvCCEmbedded.create();
					hvCCe.setEmbeddedPayload((keyNumberorZero == 0)?efpe2.getCurrentKeyNumber():keyNumberorZero);
					hvCCe.setRequiredPayloadCapacity(efpe2.getKeyNumSize());

					hvCC = hvCCe;
				} else {
					hvCC = HvCC.create();
				}
				
				if(format.isObviouslyProtectedMode() == FormatBoolean.FormatTrue) {
					hvCC.setObviouslyProtected();
				}
				
				if(allowNetEmpty == false) {
					hvCC.rejectNetEmpty();
				}
				
				// A minimum of zero or less keeps the HV default minimum length.
				if(formatCC.getShortLengthMinDigits() > 0) {
					hvCC.setMinAcceptableLength(formatCC.getShortLengthMinDigits());
				}
				
				// The general clear-digit counts are set before the per-length custom rules below
				// are applied.
				hvCC.setClearDigits(formatCC.getRetainLeading(), formatCC.getRetainTrailing());
				
				if(formatCC.getApplyTweak() == FormatBoolean.FormatTrue) {
					hvCC.setAutoTweakMode(HvDecimal.AUTO_TWEAK_MODE.USE_CLEAR_DIGITS );
				} else {
					hvCC.setAutoTweakMode(HvDecimal.AUTO_TWEAK_MODE.DISABLED );
				}
				
				// A null checksum option leaves Luhn handling at the HV default.
				if( Objects.nonNull(formatCC.getChecksumOption())) {
					switch(formatCC.getChecksumOption()) {
					case NONE:
						hvCC.setLuhnHandling( HvDecimal.LUHN_HANDLING.LUHN_IGNORE );
						break;
					case VALID:
						hvCC.setLuhnHandling( HvDecimal.LUHN_HANDLING.LUHN_PRESERVE );
						break;
					case INVALID:
						hvCC.setLuhnHandling( HvDecimal.LUHN_HANDLING.LUHN_CHANGE );
						break;
					default:
						break;
					}			
				}
				
				@SuppressWarnings("unchecked")
				ArrayList<CustomRule> customRules = formatCC.getCustomRules();
				// Each custom rule passes clear-digit counts for one input length, in list order.
				Iterator<CustomRule> it = customRules.iterator();
				while(it.hasNext()) {
					CustomRule cr = it.next();
					hvCC.setLengthSpecificClearDigits( cr.getLength(), cr.getRetainLeading(), cr.getRetainTrailing());
				}		
				hv = hvCC;
				break;
				
			//Creating SSN Format
			case "SSN":
				HvSSN hvSSN;
				// As with CC, a table name selects the embedded variant and its key-number
				// payload.
				if (Objects.nonNull(format.getTableName())) {
					HvSSNEmbedded hvSSNe = HvSSNEmbedded.create();
					hvSSNe.setEmbeddedPayload((keyNumberorZero == 0)?efpe2.getCurrentKeyNumber():keyNumberorZero);
					hvSSNe.setRequiredPayloadCapacity(efpe2.getKeyNumSize());

					hvSSN = hvSSNe;
				} else {
					hvSSN = HvSSN.create();
				}
				
				if(allowNetEmpty == false) {
					hvSSN.rejectNetEmpty();
				}
				
				if(format.isObviouslyProtectedMode() == FormatBoolean.FormatTrue) {
					hvSSN.setObviouslyProtected();
				}
					
				// Only FormatTrue limits processing to the first five digits; any other value
				// processes the full number.
				if (((FormatSSN)format).isFirstFiveOnly() == FormatBoolean.FormatTrue) {
					hvSSN.setMode( HvSSN.MODE.PROCESS_FIRST_5 );
				} else {
					hvSSN.setMode( HvSSN.MODE.PROCESS_FULL_NUMBER );
				}
				hv = hvSSN;
				break;
			
			//Creating NUM Format
			case "Number":
				FormatNumber formatNumber = (FormatNumber)format;
				// Number and Date take their bounds at creation and get neither net-empty nor
				// obvious-protection settings.
				hv = HvNumbers.create(formatNumber.getMinValue(), formatNumber.getMaxValue());
				break;
			
			//Creating SFS Format	
			case "SFS":
				hv = HvSFS.create(((FormatSFS_VLS) format).getValue());
				break;
				
			case "Date":
				FormatDate formatDate = (FormatDate)format;
				HvDate hvDate = HvDate.create(formatDate.getMinYear(), formatDate.getMaxYear());
				hvDate.setLayout(formatDate.getValue());
				hv = hvDate;
				break;
			default:
				log.error("formatCreator failed: Invalid format Type");
				throw new FormatException("Invalid Format Type.");
			}
			
			// When the format carries MaskInfo, its mask character and its shown leading and
			// trailing counts go to whichever variant was built.
			if(mask != null) {
				hv.setMaskCenterDigits(mask.getMaskCharacter(), mask.getShowLeading(), mask.getShowTrailing());
			}
		} catch (VeInternalException | HvException e) {
			log.error("formatCreator failed: {}", e.getMessage());
			throw e;
		}
		return hv;
	}
}
