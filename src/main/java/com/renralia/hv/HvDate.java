/*
 * Protects dates and times while keeping their text layout. A date string is parsed by a layout
 * made of YY, YYYY, MM, MON, DD, HH, HH12, HH24, MI, SS, AM or PM and literal chars into a
 * DateStruct. Its set fields become one integer counted from January 1 of firstYear in the
 * coarsest unit those fields allow, and that integer and its range go to the inherited concealer.
 * The result is mapped back into a struct and printed with the same layout; protectInternal and
 * accessInternal differ only in calling conceal or reveal. A field value of -1 means absent, and
 * this decides both the unit used and which fields are written back. setLayout must be called
 * before any string-based method, since they all read the layout field.
 */
package com.renralia.hv;

import com.renralia.hv.fpdata.NumberData;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Format preserving date protector implementation class.
 */
public class HvDate extends HV {

	private static final Logger log = LoggerFactory.getLogger(HvDate.class.getName());

	/**
	 * Direction selectors for convertDateOracleWithYearRange; any other value makes it throw
	 * COMMON_ERR_INVALID_ARG.
	 */
	static final int STRING_TO_STRUCT = 1;
	static final int STRUCT_TO_STRING = 2;
	/**
	 * Year bounds the constructor enforces; convertTimeToSecondsBase also rejects any year above
	 * MAXIMUM_YEAR.
	 */
	static final int MINIMUM_FIRSTYEAR = 0;
	static final int MAXIMUM_YEAR = 2499;

	/**
	 * 365 * 86400 and 366 * 86400, used to step over whole years in the seconds conversions.
	 */
	static final int SECONDS_IN_365_DAYS = 31536000;
	static final int SECONDS_IN_366_DAYS = 31622400;
	static final int SECONDS_IN_ONE_MINUTE= 60;
	static final int SECONDS_IN_ONE_HOUR  = 3600;
	static final int MINUTES_IN_ONE_DAY   = 1440;
	static final int SECONDS_IN_ONE_DAY   = 86400;

	/**
	 * Bit flags for the base year in convertSecondsToTimeBase: CENTURY marks a multiple of 100 and
	 * LEAP a year with 29 February, so 1900 gets CENTURY alone and 2000 gets CENTURY | LEAP.
	 */
	static final int BASE_YEAR_CENTURY    = 0x100;
	static final int BASE_YEAR_LEAP       = 4;

	/**
	 * Bits built by extract and read by reconstitute. DATE and TIME say which halves of the struct
	 * are present, and exactly one of MONTH, DAY, HOUR, MINUTE or SECOND names the unit the
	 * protected number counts in.
	 */
	static final int PROCESS_DATE_FLAG_DATE   = 1;
	static final int PROCESS_DATE_FLAG_TIME   = 2;
	static final int PROCESS_DATE_FLAG_MONTH  = 4;
	static final int PROCESS_DATE_FLAG_DAY    = 8;
	static final int PROCESS_DATE_FLAG_HOUR   = 16;
	static final int PROCESS_DATE_FLAG_MINUTE = 32;
	static final int PROCESS_DATE_FLAG_SECOND = 64;

	/**
	 * Broken-down date and time in which -1 marks a field that the layout or caller left out; the
	 * no-argument constructor starts with every field absent.
	 */
	static class DateStruct {
		int year;
		int month;
		int day;
		int hour;
		int minute;
		int second;

		static final int FIELD_YEAR = 1;
		static final int FIELD_MONTH = 2;
		static final int FIELD_DAY = 3;
		static final int FIELD_HOUR = 4;
		static final int FIELD_MINUTE = 5;
		static final int FIELD_SECOND = 6;

		/**
		 * Sets all six fields to one value, such as 0 for the midnight template extract builds, or
		 * -1 for an empty struct.
		 */
		DateStruct(int value) {
			second = minute = hour = day = month = year = value;
		}

		DateStruct() {
			this(-1);
		}

		/**
		 * Field-by-field copy, so the conversions can change the copy without touching the
		 * caller's struct.
		 */
		DateStruct(DateStruct source) {
			this.year = source.year;
			this.month = source.month;
			this.day = source.day;
			this.hour = source.hour;
			this.minute = source.minute;
			this.second = source.second;
		}

		/**
		 * Field codes outside FIELD_YEAR..FIELD_SECOND are ignored without error.
		 */
		void set(int field, int value) {
			switch (field) {
			case FIELD_YEAR:
				year = value;
				break;
			case FIELD_MONTH:
				month = value;
				break;
			case FIELD_DAY:
				day = value;
				break;
			case FIELD_HOUR:
				hour = value;
				break;
			case FIELD_MINUTE:
				minute = value;
				break;
			case FIELD_SECOND:
				second = value;
				break;
			}
		}

		/**
		 * Returns the month's length under Gregorian leap rules, e.g. 29 for February 2000 and 28
		 * for February 1900; a month outside 1..12, including -1, gives 0.
		 */
		int getMaxDays() {
			switch (month) {
			case 1:;
			case 3:;
			case 5:;
			case 7:;
			case 8:;
			case 10:;
			case 12:
				return 31;
			case 2:
				if ((year % 400) == 0) {
					return 29;
				} else if ((year % 100) == 0) {
					return 28;
				} else if ((year % 4) != 0) {
					return 28;
				} else {
					return 29;
				}
			case 4:;
			case 6:;
			case 9:;
			case 11:
				return 30;
			}
			return 0;
		}

		/**
		 * False when month, day or time is out of range or unset (-1), except that the all-zero
		 * struct is accepted; the year itself is not range-checked here.
		 */
		boolean isValidTime() {

			int maxDays = getMaxDays();

			if (maxDays == 0 || day > maxDays || day <= 0 || hour > 23 || hour < 0 || minute > 59 || minute < 0 || second > 59 || second < 0) {
				if (year != 0 || month != 0 || day != 0 || hour != 0 || minute != 0 || second != 0) {
					return false;
				}
			}

			return true;
		}
	}


	/**
	 * Converts seconds since the beginning of the base year to a date struct.
	 * @param  timeAsSeconds the date to be converted.
	 * @param  baseYear the base four digit year of this format.
	 * @return  the converted {@link DateStruct}
	 */
	static DateStruct convertSecondsToTimeBase(
			long timeAsSeconds,
			int baseYear
	) throws HvException {
		// Lengths of January through November in seconds for a common year; December needs no
		// entry because whatever remains after November falls in December.
		long[] monthSeconds = { 2678400L, 2419200L, 2678400L,
				2592000L, 2678400L, 2592000L, 2678400L, 2678400L, 2592000L,
				2678400L, 2592000L };

		long inputVal = timeAsSeconds;
		// The base year may be 0..2500.
		if (baseYear < 0 || baseYear > 2500) {
			log.error("convertSecondsToTimeBase(): Year out of range");
			throw new HvException(HvErrorCodes.HV_ERR_DATE_OUT_OF_RANGE, "Year out of range");
		}

		long yearInSeconds = SECONDS_IN_365_DAYS;

		// Classifies the base year: 2024 gives LEAP, 1900 CENTURY only, 2000 CENTURY | LEAP, 2023
		// nothing.
		int flag = 0;
		int baseMod4 = baseYear & 3;
		if (baseMod4 == 0) {
			flag = BASE_YEAR_LEAP;
			if (baseYear%100 == 0) {
				flag = BASE_YEAR_CENTURY;

				if (baseYear%400 == 0) {
					flag |= BASE_YEAR_LEAP;
				}
			}
		}

		if((flag & BASE_YEAR_LEAP) != 0) {
			yearInSeconds = SECONDS_IN_366_DAYS;
		}
		// At least one whole base year remains, so step forward by whole years and recurse with
		// the later base until less than a year is left.
		if (inputVal >= yearInSeconds) {

			// Dividing by 366 days never oversteps because no year is longer, e.g. 800 days gives
			// interval 2; input of exactly one base year still steps one year.
			int interval = 1;
			if (inputVal > SECONDS_IN_366_DAYS) {
				interval = (int)(inputVal/SECONDS_IN_366_DAYS);
			}

			int newBaseYear = baseYear + interval;
			int newMod4     = newBaseYear & 3;

			// Counts years divisible by 4 in [baseYear, newBaseYear): interval/4 full cycles, plus
			// one when the leftover years hold such a year, which depends on both residues; a base
			// with residue 1 never needs the extra one.
			int increment = 0;
			if (baseMod4 == 0) {
				if (newMod4 != 0) {
					increment = 1;
				}
			} else if (baseMod4 == 2) {
				if (newMod4 == 1) {
					increment = 1;
				}
			} else if (baseMod4 == 3) {
				if (newMod4 == 1 || newMod4 == 2) {
					increment = 1;
				}
			}

			int leapDays = interval >> 2;
			leapDays += increment;

			// Start at the first multiple of 100 not before baseYear and drop the leap day of each
			// non-400 century before newBaseYear, e.g. stepping from 1890 to 1910 drops 1900.
			int centuries = baseYear;
			if ((flag & BASE_YEAR_CENTURY) == 0) {
				centuries += 100 - (baseYear % 100);
			}

			while (centuries < newBaseYear) {
				if (centuries % 400 != 0) {
					leapDays--;
				}
				centuries = centuries + 100;
			}

			// Example: 366 days from base 2000 gives interval 1 and one leap day, remainder 0, and
			// the recursive call returns 2001-01-01 00:00:00.
			inputVal -= ((long) interval * SECONDS_IN_365_DAYS);
			inputVal -= ((long) leapDays * SECONDS_IN_ONE_DAY);
			baseYear = newBaseYear;
			return convertSecondsToTimeBase(inputVal, baseYear);
		}

		// Less than one year remains: start from January 1 of baseYear and peel off months, days,
		// hours and minutes in turn.
		DateStruct theTime = new DateStruct();
		theTime.year = baseYear;
		theTime.month = 1;
		theTime.day = 1;
		theTime.hour = 0;
		theTime.minute = 0;
		theTime.second = 0;

		// Leap base year: February gets 29 days in this call's own copy of the table.
		if ((flag & BASE_YEAR_LEAP) != 0) {
			monthSeconds[1] += SECONDS_IN_ONE_DAY;
		}

		// Stops after November at the latest. E.g. 61 days plus 5h 1m 1s in a common year yields 3
		// March 05:01:01.
		int index = 0;
		while (index < 11 && inputVal >= monthSeconds[index]) {
			inputVal -= monthSeconds[index++];
		}

		theTime.month += index;
		long blocks = inputVal / SECONDS_IN_ONE_DAY;
		theTime.day += (int)blocks;
		blocks *= SECONDS_IN_ONE_DAY;
		inputVal -= blocks;

		blocks = inputVal / SECONDS_IN_ONE_HOUR;
		theTime.hour = (int)blocks;
		blocks *= SECONDS_IN_ONE_HOUR;
		inputVal -= blocks;

		blocks = inputVal / SECONDS_IN_ONE_MINUTE;
		theTime.minute = (int)blocks;
		blocks *= SECONDS_IN_ONE_MINUTE;
		inputVal -= blocks;
		theTime.second = (int)inputVal;

		return theTime;
	}

	/**
	 * Converts a date struct to seconds since the beginning of the base year.
	 * @param  theTime the {@link DateStruct} to convert
	 * @param  baseYear the base four digit year of this format.
	 * @return  seconds since the beginning of the base year
	 */
	static long convertTimeToSecondsBase(
			DateStruct theTime,
			int baseYear
	) throws HvException {

		// Beyond isValidTime, the year must lie in [baseYear, 2499] and at most 500 years past
		// baseYear, the span the constructor allows.
		if (theTime.isValidTime() == false) {
			log.error("convertTimeToSecondsBase(): Invalid date");
			throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Invalid date");
		}

		if (baseYear < 0 || baseYear > MAXIMUM_YEAR) {
			log.error("convertTimeToSecondsBase(): Year out of range");
			throw new HvException(HvErrorCodes.HV_ERR_DATE_OUT_OF_RANGE, "Year out of range");
		}

		if (theTime.year < baseYear || theTime.year > MAXIMUM_YEAR || (theTime.year - baseYear) > 500) {
			log.error("convertTimeToSecondsBase(): Year out of range");
			throw new HvException(HvErrorCodes.HV_ERR_DATE_OUT_OF_RANGE, "Year out of range");
		}

		long years = theTime.year - baseYear;
		long leapDays = 0;

		if (years == 0) {

			/*
			 * If our year and the base year are the same, we don't have to adjust
			 * anything, and can go on to compute the seconds in the current year.
			 */

		} else {

			/*
			 * Compute the number of leap days between the base year and this year.
			 */

			leapDays = (years >> 2);

			// Same leap-year count as in convertSecondsToTimeBase: leap years in [baseYear, year)
			// by the divisible-by-4 rule, years/4 plus one when the leftover years contain a
			// multiple of 4.
			int baseMod4 = baseYear & 3;
			int yearMod4 = theTime.year & 3;

			if (baseMod4 == 0) {
				if (yearMod4 == 1 || yearMod4 == 2 || yearMod4 == 3) {
					leapDays++;
				}
			} else if (baseMod4 == 2) {
				if (yearMod4 == 1) {
					leapDays++;
				}
			} else if (baseMod4 == 3) {
				if (yearMod4 == 1 || yearMod4 == 2) {
					leapDays++;
				}
			}

			// Round baseYear up to a multiple of 100 (a century base stays), then take back one
			// day for each century before the target year that is not divisible by 400.
			int centuries = baseYear % 100;
			centuries = baseYear - centuries;
			if (centuries != baseYear) {
				centuries += 100;
			}

			while (theTime.year > centuries) {
				if (centuries % 400 != 0) {
					leapDays--;
				}
				centuries += 100;
			}
		}

		/*
		 * At this point leapDays has the number of leap days between this year
		 * and the base year, not counting the current year. If the current year
		 * is a leap year, and we are past February 28, we need to add an extra
		 * leap day.
		 */

		if (theTime.month > 2) {

			// The target year's own leap day counts only once February is over, e.g. 2024-03-01
			// gets it and 2024-02-29 does not.
			if ((theTime.year & 3) == 0) {
				leapDays ++;
				if (theTime.year % 100 == 0) {
					leapDays --;
					if (theTime.year % 400 == 0) {
						leapDays ++;
					}
				}
			}

		}

		// Start of each month in a common year: 2678400 is 31 days for 1 February, 5097600 is 59
		// days for 1 March, up to 28857600 (334 days) for 1 December; January keeps 0.
		long thisYearSeconds = 0;
		switch (theTime.month) {
		case 2:
			thisYearSeconds = 2678400L;
			break;
		case 3:
			thisYearSeconds = 5097600L;
			break;
		case 4:
			thisYearSeconds = 7776000L;
			break;
		case 5:
			thisYearSeconds = 10368000L;
			break;
		case 6:
			thisYearSeconds = 13046400L;
			break;
		case 7:
			thisYearSeconds = 15638400L;
			break;
		case 8:
			thisYearSeconds = 18316800L;
			break;
		case 9:
			thisYearSeconds = 20995200L;
			break;
		case 10:
			thisYearSeconds = 23587200L;
			break;
		case 11:
			thisYearSeconds = 26265600L;
			break;
		case 12:
			thisYearSeconds = 28857600L;
			break;
		}

		thisYearSeconds += ((theTime.day - 1) * SECONDS_IN_ONE_DAY);
		thisYearSeconds += (theTime.hour   * SECONDS_IN_ONE_HOUR);
		thisYearSeconds += (theTime.minute * SECONDS_IN_ONE_MINUTE);
		thisYearSeconds += theTime.second;

		years *= SECONDS_IN_365_DAYS;
		leapDays *= SECONDS_IN_ONE_DAY;

		// Example: 2001-03-01 00:00:00 from base 2000 is one year, one leap day (2000) and 59
		// days: 31536000 + 86400 + 5097600 = 36720000.
		return ((years + leapDays) + thisYearSeconds);
	}

	/**
	 * Index 0 is empty so a month number 1..12 indexes its three-letter code directly.
	 */
	static final String months_table[] = {
			"",
			"JAN",
			"FEB",
			"MAR",
			"APR",
			"MAY",
			"JUN",
			"JUL",
			"AUG",
			"SEP",
			"OCT",
			"NOV",
			"DEC" };

	/**
	 * Writes the three-letter code for month 1..12 into buffer[0..2] and returns 3, the number of
	 * chars written.
	 */
	static int numToMonthCode(int num, char[] buffer) throws HvException {
		if (num < 1) {
			log.error("numToMonthCode(): Month number must be at least 1");
			throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_VALUE_TOO_SMALL, "Month number must be at least 1");
		}

		if (num > 12) {
			log.error("numToMonthCode(): Month number must be at most 12");
			throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_VALUE_TOO_LARGE, "Month number must be at most 12");
		}

		String s = months_table[num];
		buffer[0] = s.charAt(0);
		buffer[1] = s.charAt(1);
		buffer[2] = s.charAt(2);
		return 3;
	}

	/**
	 * Writes the plain decimal form of num at the start of buffer, unpadded, and returns its
	 * length; the caller pads and checks the width.
	 */
	static int numToDecimalString(int num, char[] buffer) throws HvException {
		String s = String.valueOf(num);
		int len = s.length();
		s.getChars(0, len, buffer, 0);
		return len;
	}

	/**
	 * Reads code[0..2] and matches upper-case codes only, so "Jan" fails; returns 1..12 or throws
	 * COMMON_ERR_INPUT_NOT_VALID.
	 */
	static int monthCodeToNum(char[] code) throws HvException {
		int num = 0;
		switch (code[0]) {
		case 'A':
			if ((code[1] == 'P') && (code[2] == 'R')) {
				num = 4;
			} else if ((code[1] == 'U') && (code[2] == 'G')) {
				num = 8;
			}
			break;
		case 'D':
			if ((code[1] == 'E') && (code[2] == 'C')) {
				num = 12;
			}
			break;
		case 'F':
			if ((code[1] == 'E') && (code[2] == 'B')) {
				num = 2;
			}
			break;
		case 'J':
			if ((code[1] == 'A') && (code[2] == 'N')) {
				num = 1;
			} else if ((code[1] == 'U') && (code[2] == 'N')) {
				num = 6;
			} else if ((code[1] == 'U') && (code[2] == 'L')) {
				num = 7;
			}
			break;
		case 'M':
			if ((code[2] == 'R') && (code[1] == 'A')) {
				num = 3;
			} else if ((code[2] == 'Y') && (code[1] == 'A')) {
				num = 5;
			}
			break;
		case 'N':
			if ((code[1] == 'O') && (code[2] == 'V')) {
				num = 11;
			}
			break;
		case 'O':
			if ((code[1] == 'C') && (code[2] == 'T')) {
				num = 10;
			}
			break;
		case 'S':
			if ((code[1] == 'E') && (code[2] == 'P')) {
				num = 9;
			}
			break;
		}
		if (num == 0) {
			log.error("monthCodeToNum(): Unrecognized month string");
			throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Unrecognized month string");
		}
		return num;
	}

	/**
	 * Length up to the first '\0', or the whole array if there is none; used to cut the
	 * zero-filled tail off the output buffer.
	 */
	static int strlen_UTF16(char[] s) {
		int i = 0;
		for (i=0; i<s.length; i++) {
			if (s[i] == '\0') {
				break;
			}
		}
		return i;
	}

	/**
	 * Converts a date string to a date struct, or a date struct to a date string, using the given layout.
	 *
	 * @param convertFlag STRING_TO_STRUCT or STRUCT_TO_STRING to specifiy which direction conversion should proceed
	 * @param layoutToUse Date layout
	 * @param minYear Minimum year allowed to be present in number
	 * @param maxYear Maximum year allowed to be present in number
	 * @param input Format data, either a char array or a {@link DateStruct}
	 * @return Object Format data, either a {@link DateStruct} or a char array
	 */
	@SuppressWarnings("cast")
	public static Object convertDateOracleWithYearRange(
			int convertFlag,
			String layoutToUse,
			int minYear,
			int maxYear,
			Object input) throws HvException {
		char[] newDate = null;
		char[] outBuf = null;
		char[] newFormat = layoutToUse.toCharArray();
		int formatLen = layoutToUse.length();
		int dateLen = 0;
		char[] cBuf = new char[5];
		DateStruct dateCopy;

		// Parsing works on a copy of the input chars and fills a struct whose fields start at -1.
		// Formatting writes into a zeroed buffer one longer than the layout, using a copy of the
		// struct whose fields are reset to -1 as they are printed.
		if (convertFlag == STRING_TO_STRUCT) {
			newDate = ((char[])input).clone();
			dateLen = ((char[])input).length;
			dateCopy = new DateStruct();
		} else if (convertFlag == STRUCT_TO_STRING) {
			outBuf = new char[formatLen + 1];
			dateCopy = new DateStruct((DateStruct) input);
		} else {
			log.error("convertDateOracleWithYearRange(): Unrecognized convertFlag setting");
			throw new HvException(HvErrorCodes.COMMON_ERR_INVALID_ARG, "Unrecognized convertFlag setting");
		}

		// hFlag is 1 until an HH is seen, 12 for HH or HH12, 0 for HH24. mFlag is 0 without AM/PM;
		// parsing sets 1 for AM and 2 for PM, formatting 4 and 8.
		int hFlag = 1;
		int mFlag = 0;
		int nextVal = 0;
		int minVal = 0;
		int maxVal = 500;
		int nextField = DateStruct.FIELD_YEAR;
		// The 24-hour hour as given, kept because 12-hour HH rewrites dateCopy.hour and printing
		// resets it to -1, so AM/PM is chosen correctly whichever comes first in the layout.
		int saveHour = dateCopy.hour;
		// indexS is the position in the date string when parsing, or in outBuf when formatting;
		// currentLen counts layout chars after the current one, so currentLen < 1 means the
		// current char is last.
		int indexS = 0;
		int index;
		int currentLen = formatLen;

		for(index=0; index<formatLen; index++) {

			// yearFlag 1970 marks the year field and monFlag a MON field; elementLen is the
			// field's width in the date string, 2 unless a directive widens it.
			int yearFlag = 0;
			int yearField = 0;
			boolean monFlag = false;

			char currentChar = newFormat[index];
			currentLen--;

			int elementLen = 2;
			// Each case either handles a literal or AM/PM and sets currentChar to 1, or selects a
			// field (value, bounds, field code) and sets currentChar to 0 for the shared parse or
			// print code after the switch.
			switch (currentChar) {
			case 'Y':
				if (currentLen < 1) {
					log.error("convertDateOracleWithYearRange(): Encountered single Y at end of format");
					throw new HvException(HvErrorCodes.HV_ERR_INVALID_DATE_FORMAT, "Encountered single Y at end of format");
				}
				if (newFormat[index+1] == 'Y') {
					/* 2 or 4 'Y*/
					minVal = minYear;
					maxVal = maxYear;

					// YYYY needs three more Y after this one; any other run starting with YY is a
					// two-digit year.
					if (currentLen > 2) {
						if (newFormat[(index+2)] == 'Y') {
							if (newFormat[(index+3)] == 'Y') {
								/* 4 'Y'*/
								elementLen = 4;
							}
						}
					}

					// A two-digit year must name one year, so minYear..maxYear may span at most
					// 100 years, e.g. 1950..2049.
					if (elementLen == 2) {
						if ((maxVal - minVal) > 99) {
							log.error("convertDateOracleWithYearRange(): Difference between max and min year greater than 99");
							throw new HvException(HvErrorCodes.HV_ERR_DATE_OUT_OF_RANGE, "Difference between max and min year greater than 99");
						}
					}

					nextVal = dateCopy.year;
					nextField = DateStruct.FIELD_YEAR;
					yearFlag = 1970;
					yearField = 1;
					currentChar = 0;
				} else {
					log.error("convertDateOracleWithYearRange(): Y must be followed by another Y in date format");
					throw new HvException(HvErrorCodes.HV_ERR_INVALID_DATE_FORMAT, "Y must be followed by another Y in date format");
				}
				break;

			case 'M':
				if (currentLen < 1) {
					log.error("convertDateOracleWithYearRange(): Encountered single M at end of format");
					throw new HvException(HvErrorCodes.HV_ERR_INVALID_DATE_FORMAT, "Encountered single M at end of format");
				}

				// MI is minutes; otherwise MM or MON is the month, and M followed by anything else
				// is rejected.
				if (newFormat[(index + 1)] == 'I') {
					nextVal = dateCopy.minute;
					nextField = DateStruct.FIELD_MINUTE;
					minVal = 0;
					maxVal = 59;
				} else {
					nextVal = dateCopy.month;
					nextField = DateStruct.FIELD_MONTH;
					minVal = 1;
					maxVal = 12;

					if (newFormat[(index + 1)] == 'M') {
						/* MM */
					} else if (newFormat[(index + 1)] == 'O') {
						if (newFormat[(index + 2)] == 'N') {
							/* MON */
							elementLen = 3;
							monFlag = true;
						} else {
							log.error("convertDateOracleWithYearRange(): Encountered single M at end of format");
							throw new HvException(HvErrorCodes.HV_ERR_INVALID_DATE_FORMAT, "Unrecognized date format directive");
						}
					} else {
						log.error("convertDateOracleWithYearRange(): Encountered single M at end of format");
						throw new HvException(HvErrorCodes.HV_ERR_INVALID_DATE_FORMAT, "Unrecognized date format directive");
					}
				}
				currentChar = 0;
				break;

			case 'D':
				if (currentLen < 1) {
					log.error("convertDateOracleWithYearRange(): Encountered single D at end of format");
					throw new HvException(HvErrorCodes.HV_ERR_INVALID_DATE_FORMAT, "Encountered single D at end of format");
				}

				if (newFormat[(index + 1)] == 'D') {
					nextVal = dateCopy.day;
					nextField = DateStruct.FIELD_DAY;
					minVal = 1;
					maxVal = 31;
					currentChar = 0;
				} else {
					log.error("convertDateOracleWithYearRange(): D must be followed by another D in date format");
					throw new HvException(HvErrorCodes.HV_ERR_INVALID_DATE_FORMAT, "D must be followed by another D in date format");
				}
				break;

			case 'H':
				if (currentLen < 1) {
					log.error("convertDateOracleWithYearRange(): Encountered single H at end of format");
					throw new HvException(HvErrorCodes.HV_ERR_INVALID_DATE_FORMAT, "Encountered single H at end of format");
				}

				if (newFormat[(index + 1)] == 'H') {

					minVal = 1;
					maxVal = 12;
					hFlag = 12;

					// HH24 and HH12 carry two digits in the layout, which index skips here; the
					// second H is skipped by the end-of-loop step. Plain HH and HH12 are both
					// 12-hour.
					if (currentLen > 2) {
						if (newFormat[(index + 2)] == '2') {
							if (newFormat[(index + 3)] == '4') {
								index += 2;
								currentLen -= 2;
								minVal = 0;
								maxVal = 23;
								hFlag = 0;
							}
						} else if (newFormat[(index + 2)] == '1') {
							if (newFormat[(index + 3)] == '2') {
								index += 2;
								currentLen -= 2;
							}
						}
					}

					// For 12-hour printing the hour becomes 1..12: 0 becomes 12 and 15 becomes 3.
					// When parsing the hour is still -1 and is left alone.
					if (hFlag == 12) {
						if (dateCopy.hour > 12) {
							dateCopy.hour -= 12;
						}
						if (dateCopy.hour == 0) {
							dateCopy.hour = 12;
						}
					}

					nextVal = dateCopy.hour;
					nextField = DateStruct.FIELD_HOUR;
					currentChar = 0;
				} else {
					log.error("convertDateOracleWithYearRange(): H must be followed by another H in date format");
					throw new HvException(HvErrorCodes.HV_ERR_INVALID_DATE_FORMAT, "H must be followed by another H in date format");
				}
				break;

			case 'S':
				if (currentLen < 1) {
					log.error("convertDateOracleWithYearRange(): Encountered single S at end of format");
					throw new HvException(HvErrorCodes.HV_ERR_INVALID_DATE_FORMAT, "Encountered single S at end of format");
				}

				if (newFormat[(index + 1)] == 'S') {
					nextVal = dateCopy.second;
					nextField = DateStruct.FIELD_SECOND;
					minVal = 0;
					maxVal = 59;
					currentChar = 0;
				} else {
					log.error("convertDateOracleWithYearRange(): S must be followed by another S in date format");
					throw new HvException(HvErrorCodes.HV_ERR_INVALID_DATE_FORMAT, "S must be followed by another S in date format");
				}
				break;

			case 'P':
			case 'A':
				if (currentLen < 1) {
					log.error("convertDateOracleWithYearRange(): Encountered single S at end of format");
					throw new HvException(HvErrorCodes.HV_ERR_INVALID_DATE_FORMAT, "Encountered single S at end of format");
				}

				if (newFormat[(index + 1)] == 'M') {

					// Handle this as a quoted string
					currentChar = 1;
					// Prints AM for a 24-hour hour below 12 and PM otherwise, so the struct needs
					// an hour even if the layout has no HH.
					if (convertFlag == STRUCT_TO_STRING) {
						if (saveHour == -1) {
							log.error("convertDateOracleWithYearRange(): Hour not set in date struct");
							throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Hour not set in date struct");
						}
						if (saveHour < 12) {
							outBuf[indexS] = 'A';
							mFlag = 4;
						} else {
							outBuf[indexS] = 'P';
							mFlag = 8;
						}
						outBuf[(indexS + 1)] = 'M';
					} else {
						// AM or PM must start at the current position; unlike before literals, no
						// spaces are skipped first.
						if (dateLen < 2) {
							log.error("convertDateOracleWithYearRange(): Expected AM or PM in date string");
							throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Expected AM or PM in date string");
						}
						if ((newDate[indexS] == 'A') && (newDate[(indexS + 1)] == 'M')) {
							mFlag = 1;
						} else if ((newDate[indexS] == 'P') && (newDate[(indexS + 1)] == 'M')) {
							mFlag = 2;
						} else {
							log.error("convertDateOracleWithYearRange(): Expected AM or PM in date string");
							throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Expected AM or PM in date string");
						}
						dateLen -= 2;
					}
					// AM/PM takes two chars in both directions; index skips the M here, and the
					// continue that follows bypasses the end-of-loop step.
					indexS += 2;
					index = index + 1;
					currentLen--;
				} else {
					log.error("convertDateOracleWithYearRange(): A or P must be followed by M in date format");
					throw new HvException(HvErrorCodes.HV_ERR_INVALID_DATE_FORMAT, "A or P must be followed by M in date format");
				}
				break;

			case '\0':
				log.error("convertDateOracleWithYearRange(): Encountered zero code point in date format");
				throw new HvException(HvErrorCodes.HV_ERR_INVALID_DATE_FORMAT, "Encountered zero code point in date format");

			default:
				// Any other layout char is a literal, printed as is or matched exactly when
				// parsing. Before a non-space literal, input spaces are skipped, stopping while
				// one input char is left so there is something to compare.
				if (convertFlag == STRUCT_TO_STRING) {
					outBuf[indexS] = currentChar;
				} else {
					if (currentChar != ' ') {
						while (indexS < newDate.length && newDate[indexS] == ' ' && dateLen != 1) {
							indexS++;
							dateLen--;
						}
					}
					if (indexS >= newDate.length) {
						log.error("convertDateOracleWithYearRange(): Unexpected end of date string");
						throw new HvException(HvErrorCodes.HV_ERR_INPUT_MISMATCH, "Unexpected end of date string");
					}
					if (newDate[indexS] != currentChar) {
						log.error("convertDateOracleWithYearRange(): Unexpected chaff code point in date string");
						throw new HvException(HvErrorCodes.HV_ERR_INPUT_MISMATCH, "Unexpected chaff code point in date string");
					}
					dateLen--;
				}
				indexS++;
				currentChar = 1;
				break;
			}
			// 1 means this layout char is done; 0 means a field was selected. Each case sets one
			// of the two or throws, so the last branch is a guard.
			if (currentChar == 1) {
				continue;
			} else if (currentChar == 0) {
				/* success */
			} else {
				log.error("convertDateOracleWithYearRange(): Unhandled error case in date code");
				throw new HvException(HvErrorCodes.COMMON_ERR_LOGIC, "Unhandled error case in date code");
			}
			// Each field may appear only once: a second directive for the same field finds its
			// value already set and throws.
			if (convertFlag == STRING_TO_STRUCT) {
				if (nextVal != -1) {
					log.error("convertDateOracleWithYearRange(): Unexpected value in HvDate struct");
					throw new HvException(HvErrorCodes.COMMON_ERR_LOGIC, "Unexpected value in HvDate struct");
				}
				if (indexS > (newDate.length-1)) {
					log.error("convertDateOracleWithYearRange(): Input data is invalid");
					throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Invalid input data");
				}
				// Spaces before a field are skipped as before literals, keeping one input char.
				while (newDate[indexS] == ' ' && dateLen != 1) {
					indexS++;
					dateLen--;
				}
				// With too few chars left, a two-char field with one char left is read as one
				// digit, using '-' as a non-digit placeholder; otherwise the loop ends and the
				// premature-end check throws. currentChar is 0 here, so only elementLen == 2
				// decides.
				if (dateLen < elementLen) {
					if (dateLen != 0 && currentChar != 'Y' && currentChar != ')' && currentChar != 'P' && elementLen == 2) {
						cBuf[0] = newDate[indexS];
						cBuf[1] = '-';
					} else {
						break;
					}
				} else {
					System.arraycopy(newDate, indexS, cBuf, 0, elementLen);
				}
				// One-digit field: if the second char is not a digit it is read as '0' plus the
				// first, and indexS and dateLen step back one so only one input char is used; "5/"
				// for DD gives "05" and leaves indexS on '/'.
				if (currentChar != 'Y' && currentChar != ')' && currentChar != 'P' && elementLen == 2) {
					if (cBuf[1] < '0' || cBuf[1] > '9') {
						cBuf[1] = cBuf[0];
						cBuf[0] = '0';
						indexS--;
						dateLen++;
					}
				}

				cBuf[elementLen] = '\0';
				dateLen -= elementLen;

				long cVal;
				// MON goes through monthCodeToNum; other fields must parse as an int, and a parse
				// failure becomes COMMON_ERR_INPUT_NOT_VALID.
				if (monFlag) {
					cVal = monthCodeToNum(cBuf);
				} else {
					try {
						cVal = Integer.parseInt(String.valueOf(cBuf, 0, elementLen));
					} catch(Exception ex) {
						throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Invalid input data");
					}
				}
				// A two-digit year is placed in the window starting at minVal: add minVal rounded
				// down to a century, then 100 more if still below minVal. With 1950..2049, "75"
				// gives 1975 and "49" gives 2049.
				if ((yearFlag == 1970) && (elementLen == 2)) {
					yearFlag = minVal % 100;
					yearFlag = minVal - yearFlag;
					cVal += yearFlag;
					if (cVal < minVal) {
						cVal += 100;
					}
				}
				// The bounds are per field; DD accepts 1..31 whatever the month.
				if ((cVal < minVal) || (cVal > maxVal)) {
					log.error("convertDateOracleWithYearRange(): Date field value out of range");
					throw new HvException(HvErrorCodes.HV_ERR_DATE_OUT_OF_RANGE, "Date field value out of range");
				}
				dateCopy.set(nextField, (int)cVal);
			} else {
				// Formatting needs every field the layout names, and the same bounds check serves
				// every field, not only the year.
				if (nextVal == -1) {
					log.error("convertDateOracleWithYearRange(): Required value missing from HvDate struct");
					throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Required value missing from HvDate struct");
				}

				if ((nextVal < minVal) || (nextVal > maxVal)) {
					log.error("convertDateOracleWithYearRange(): Year must be between min and max year");
					throw new HvException(HvErrorCodes.HV_ERR_DATE_OUT_OF_RANGE, "Year must be between min and max year");
				}

				int count;
				if (monFlag) {
					count = numToMonthCode(nextVal, cBuf);
				} else {
					count = numToDecimalString(nextVal, cBuf);
				}
				// Non-year values may be shorter than the field but not longer; the year must
				// print as exactly four digits, so a year below 1000 cannot be formatted.
				if (yearFlag != 1970) {
					if (count <= elementLen) {
						// ok
					} else {
						log.error("convertDateOracleWithYearRange(): Numeric value too large for format field");
						throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_VALUE_TOO_LARGE, "Numeric value too large for format field");
					}
				} else {
					if (count != 4) {
						log.error("convertDateOracleWithYearRange(): Expected four digit year value");
						throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Expected four digit year value");
					}
				}

				// Marks the field as printed; the check after the loop throws if any field of the
				// struct was never printed.
				dateCopy.set(nextField, -1);

				// Right-aligns the digits and pads with '0', e.g. 7 in a two-char field becomes
				// "07".
				if (count < elementLen) {
					System.arraycopy(cBuf, 0, cBuf, (elementLen - count), count);
					int j=0;
					while (j < (elementLen - count)) {
						cBuf[j] = '0';
						j++;
					}
				}

				// The year buffer holds four digits, so YY copies the last two (2024 gives "24")
				// and YYYY all four.
				if (yearFlag == 1970) {
					System.arraycopy(cBuf, (4 - elementLen), outBuf, indexS, elementLen);
				} else {
					System.arraycopy(cBuf, 0, outBuf, indexS, elementLen);
				}
			}
			// Move past the field in the date string and past the rest of its directive in the
			// layout; the loop's own index++ supplies the last step.
			indexS += elementLen;

			index += (elementLen - 1);
			currentLen -= (elementLen - 1);
		}
		//end for(index=0; index<formatLen; index++)

		if (index < formatLen) {
			// Only the break for a short date string leaves the loop early.
			log.error("convertDateOracleWithYearRange(): Date string ends prematurely");
			throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Date string ends prematurely");
		}
		// HH24 cannot be combined with AM/PM, and 12-hour HH or HH12 requires it; without any hour
		// directive, AM/PM alone is allowed.
		if (hFlag == 0 && mFlag != 0) {
			log.error("convertDateOracleWithYearRange(): AM/PM not allowed with 24-hour format");
			throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "AM/PM not allowed with 24-hour format");
		}
		if (hFlag == 12 && mFlag == 0) {
			log.error("convertDateOracleWithYearRange(): AM/PM not allowed with 12-hour format");
			throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "AM/PM required with 12-hour format");
		}

		// Trailing spaces are allowed; any other leftover input is an error.
		if (convertFlag != STRUCT_TO_STRING) {
			while (dateLen != 0 && newDate[indexS] == ' ') {
				dateLen--;
				indexS++;
			}
			if (dateLen != 0) {
				log.error("convertDateOracleWithYearRange(): Extraneous code points at end of date string");
				throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Extraneous code points at end of date string");
			}
			// 12-hour to 24-hour: PM needs an hour of 1..12 and adds 12 except to 12, and AM turns
			// 12 into 0, so 03 PM is 15, 12 PM is 12 and 12 AM is 0.
			if (hFlag == 12 && mFlag == 2) {
				if (dateCopy.hour > 12 || dateCopy.hour == -1) {
					log.error("convertDateOracleWithYearRange(): Invalid hour");
					throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Invalid hour");
				}
				if (dateCopy.hour < 12) {
					dateCopy.hour += 12;
				}
			}
			if (hFlag == 12 && mFlag == 1) {
				if (dateCopy.hour == 12) {
					dateCopy.hour = 0;
				}
			}
			if (dateCopy.hour == 24) {
				dateCopy.hour = 0;
			}
			return dateCopy;
		} else {
			// Every field the layout printed was reset to -1, so any other value means the struct
			// holds a field this layout cannot show.
			if (dateCopy.year != -1 || dateCopy.month != -1 || dateCopy.day != -1
					|| dateCopy.hour != -1 || dateCopy.minute != -1 || dateCopy.second != -1) {
				log.error("convertDateOracleWithYearRange(): Extra values set in date struct but not converted by format");
				throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Extra values set in date struct but not converted by format");
			}
			// Cuts off the zeroed tail of outBuf after the last char written.
			int count = strlen_UTF16(outBuf);
			char[] ret = new char[count];
			System.arraycopy(outBuf, 0, ret, 0, count);
			return ret;
		}
	}

	/**
	 * Factory for the constructor; the same year checks apply.
	 */
	public static HvDate create(int firstyear, int lastyear) throws HvException {
		return new HvDate(firstyear, lastyear);
	}

	/**
	 * Accepts firstyear in 0..2499, lastyear up to 2499 and not below firstyear, and a span of at
	 * most 500 years. endSeconds is the last second of lastyear counted from January 1 of
	 * firstyear, e.g. 31535999 when both are 2001.
	 */
	protected HvDate(int firstyear, int lastyear) throws HvException {
		super();
		if (firstyear < MINIMUM_FIRSTYEAR) {
			log.error("HvDate(): firstyear below minimum");
			throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_VALUE_TOO_SMALL, "firstyear below minimum");
		}
		if (firstyear > MAXIMUM_YEAR) {
			log.error("HvDate(): firstYear exceeds maximum");
			throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_VALUE_TOO_LARGE, "firstYear exceeds maximum");
		}
		if (lastyear > MAXIMUM_YEAR) {
			log.error("HvDate(): lastYear exceeds maximum");
			throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_VALUE_TOO_LARGE, "lastYear exceeds maximum");
		}
		if (firstyear > lastyear) {
			log.error("HvDate(): firstYear exceeds lastYear");
			throw new HvException(HvErrorCodes.COMMON_ERR_INVALID_ARG, "firstYear exceeds lastYear");
		}
		if ((lastyear - firstyear) > 500) {
			log.error("HvDate(): lastYear more than 500 greater than firstYear");
			throw new HvException(HvErrorCodes.COMMON_ERR_INVALID_ARG, "lastYear more than 500 greater than firstYear");
		}
		this.firstYear = firstyear;
		this.lastYear = lastyear;
		// startSeconds is 0 here, so the offset extract subtracts and reconstitute adds is zero
		// for instances built this way.
		startSeconds = 0;

		DateStruct endTime = new DateStruct();
		endTime.year = lastyear;
		endTime.month = 12;
		endTime.day = 31;
		endTime.hour = 23;
		endTime.minute = 59;
		endTime.second = 59;
		endSeconds = convertTimeToSecondsBase(endTime, firstyear);
	}

	//
	// Data
	//

	int firstYear;
	int lastYear;
	/**
	 * Layout read by buildMask, protectInternal and accessInternal; it must be set before they are
	 * called.
	 */
	String layout;

	public void setLayout(String layout) {
		this.layout = layout;
	}

	/**
	 * Seconds from January 1 of firstYear at midnight that bound the protectable range; extract
	 * uses endSeconds - startSeconds as the largest value.
	 */
	long startSeconds;
	long endSeconds;

	/**
	 * Builds a NumberData from the count of possible values (maxSec + 1) and the struct's position
	 * among them (timeSec - offset), and leaves the unit flags in flagHolder[0] for reconstitute.
	 * The unit is months when day is absent, days for a date without time, otherwise the finest
	 * time field given.
	 */
	private NumberData extract(
			DateStruct inputInfo,
			int[] flagHolder) throws HvException {

		// Template of January 1 of firstYear at 00:00:00; missing fields keep these values, so a
		// time-only input is measured within that first day.
		DateStruct checkTime = new DateStruct(0);

		long maxSec = endSeconds - startSeconds;
		long offset = startSeconds;
		long timeSec = 0L;
		checkTime.year = firstYear;
		checkTime.month = 1;
		checkTime.day = 1;
		int flag = PROCESS_DATE_FLAG_DATE | PROCESS_DATE_FLAG_DAY;

		// Without year or month there may be no date at all, leaving a time-only value.
		if (inputInfo.year == -1 || inputInfo.month == -1) {
			if (inputInfo.year != -1 || inputInfo.month != -1 || inputInfo.day != -1) {
				log.error("extract(): Invalid date");
				throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Invalid date");
			}
			flag = 0;
		} else if (inputInfo.day == -1) {
			if (inputInfo.hour != -1 || inputInfo.minute != -1 || inputInfo.second != -1) {
				log.error("extract(): Invalid date");
				throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Invalid date");
			}
			// Month mode counts months from January of firstYear: 2000..2010 gives 132 values and
			// 2003-05 is 3*12+4 = 40. A range under 11 years is rejected.
			maxSec = lastYear - firstYear + 1;
			if (maxSec < 11) {
				log.error("extract(): Minimum range of 11 years required");
				throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Minimum range of 11 years required");
			}
			maxSec *= 12;
			maxSec--;
			timeSec = (inputInfo.year - firstYear);
			timeSec *= 12;
			timeSec += (inputInfo.month - 1);
			offset = 0L;
			flag = PROCESS_DATE_FLAG_DATE | PROCESS_DATE_FLAG_MONTH;
		}

		// Time fields must form a prefix of hour, minute, second; e.g. a minute without an hour is
		// rejected.
		if (flag != (PROCESS_DATE_FLAG_DATE | PROCESS_DATE_FLAG_MONTH)) {
			if (inputInfo.hour == -1) {
				if (inputInfo.minute != -1 || inputInfo.second != -1) {
					log.error("extract(): Invalid date");
					throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Invalid date");
				}
			} else if (inputInfo.minute == -1) {
				if (inputInfo.second != -1) {
					log.error("extract(): Invalid date");
					throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Invalid date");
				}
				flag |= PROCESS_DATE_FLAG_TIME | PROCESS_DATE_FLAG_HOUR;
			} else if (inputInfo.second == -1) {
				flag |= PROCESS_DATE_FLAG_TIME | PROCESS_DATE_FLAG_MINUTE;
			} else {
				flag |= PROCESS_DATE_FLAG_TIME | PROCESS_DATE_FLAG_SECOND;
			}
		}

		if (flag == 0) {
			log.error("extract(): Invalid date");
			throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Invalid date");
		}

		// Time without a date counts within one day, 0..86399 seconds before scaling; an hour
		// alone is rejected here.
		if ((flag & PROCESS_DATE_FLAG_DATE) == 0) {
			if ((flag & PROCESS_DATE_FLAG_HOUR) != 0) {
				log.error("extract(): Invalid date");
				throw new HvException(HvErrorCodes.COMMON_ERR_INPUT_NOT_VALID, "Invalid date");
			}
			maxSec = (SECONDS_IN_ONE_DAY - 1);
			offset = 0L;
		} else {
			if (inputInfo.year < firstYear || inputInfo.year > lastYear) {
				log.error("extract(): Year must be between min and max");
				throw new HvException(HvErrorCodes.HV_ERR_DATE_OUT_OF_RANGE, "Year must be between min and max");
			}
			// checkTime takes the input's date; day stays 1 when it is absent.
			checkTime.year = inputInfo.year;
			checkTime.month = inputInfo.month;
			if (inputInfo.day != -1) {
				checkTime.day = inputInfo.day;
			}
		}

		// With a time present the unit becomes the finest time field, so DAY is dropped.
		if ((flag & PROCESS_DATE_FLAG_TIME) != 0) {
			flag &= ~PROCESS_DATE_FLAG_DAY;
			checkTime.hour = inputInfo.hour;
			if (inputInfo.minute != -1) {
				checkTime.minute = inputInfo.minute;
			}
			if (inputInfo.second != -1) {
				checkTime.second = inputInfo.second;
			}
		}

		// Month mode already set timeSec; if its index is 0, this call yields 0 again because
		// checkTime is then midnight on January 1 of firstYear.
		if (timeSec == 0L) {
			timeSec = convertTimeToSecondsBase(checkTime, firstYear);
		}
		// Scales seconds to the chosen unit; SECOND and MONTH values stay as they are. With
		// firstYear = lastYear = 2001, the date 2001-03-01 becomes day 59 of 365, and 10:30 in an
		// HH24:MI layout becomes minute 630 of 1440.
		if ((flag & PROCESS_DATE_FLAG_DAY) != 0) {
			offset /= SECONDS_IN_ONE_DAY;
			timeSec /= SECONDS_IN_ONE_DAY;
			maxSec /= SECONDS_IN_ONE_DAY;
		} else if ((flag & PROCESS_DATE_FLAG_HOUR) != 0) {
			offset /= SECONDS_IN_ONE_HOUR;
			timeSec /= SECONDS_IN_ONE_HOUR;
			maxSec /= SECONDS_IN_ONE_HOUR;
		} else if ((flag & PROCESS_DATE_FLAG_MINUTE) != 0) {
			offset /= SECONDS_IN_ONE_MINUTE;
			timeSec /= SECONDS_IN_ONE_MINUTE;
			maxSec /= SECONDS_IN_ONE_MINUTE;
		}

		flagHolder[0] = flag;
		return new NumberData((BigInteger.valueOf(maxSec + 1L)), BigInteger.valueOf(timeSec - offset));
	}

	/**
	 * Inverse of extract: scales the number back to seconds, adds startSeconds, and rebuilds a
	 * date from January 1 of firstYear, writing into a copy of inputInfo only the fields set
	 * there, so absent fields stay -1.
	 */
	private DateStruct reconstitute(
			DateStruct inputInfo,
			NumberData data,
			int formatFlag) throws HvException {

		long val = data.getValue().longValue();
		DateStruct outputInfo;
		outputInfo = new DateStruct(inputInfo);
		long offset = startSeconds;

		// Adds the offset in the unit extract used, then multiplies back to seconds; a MONTH value
		// stays a month index.
		if ((formatFlag & PROCESS_DATE_FLAG_SECOND) != 0) {
			val += offset;
		} else if ((formatFlag & PROCESS_DATE_FLAG_MINUTE) != 0) {
			val += offset / SECONDS_IN_ONE_MINUTE;
			val *= SECONDS_IN_ONE_MINUTE;
		} else if ((formatFlag & PROCESS_DATE_FLAG_HOUR) != 0) {
			val += offset / SECONDS_IN_ONE_HOUR;
			val *= SECONDS_IN_ONE_HOUR;
		} else if ((formatFlag & PROCESS_DATE_FLAG_DAY) != 0) {
			val += offset / SECONDS_IN_ONE_DAY;
			val *= SECONDS_IN_ONE_DAY;
		}

		// Month index back to year and month, e.g. index 30 from firstYear 2000 is July 2002.
		if ((formatFlag & PROCESS_DATE_FLAG_MONTH) != 0) {
			outputInfo.year = (firstYear + (int)(val / 12));
			outputInfo.month = (int)(val % 12) + 1;
		} else {
			// A time-only value falls on January 1 of firstYear, but only its hour, minute and
			// second are copied because the date fields are -1.
			DateStruct theTime = convertSecondsToTimeBase(val, firstYear);

			if (outputInfo.year != -1) {
				outputInfo.year = theTime.year;
			}

			if (outputInfo.month != -1) {
				outputInfo.month = theTime.month;
			}

			if (outputInfo.day != -1) {
				outputInfo.day = theTime.day;
			}

			if (outputInfo.hour != -1) {
				outputInfo.hour = theTime.hour;
			}

			if (outputInfo.minute != -1) {
				outputInfo.minute = theTime.minute;
			}

			if (outputInfo.second != -1) {
				outputInfo.second = theTime.second;
			}
		}

		return outputInfo;
	}

	/**
	 * Marks which chars of plain carry field values. Plain is parsed and reprinted in canonical
	 * form, the same fields are printed again with placeholder values whose digits are all '1',
	 * and each char of plain that lines up with a '1' in that print is marked true.
	 */
	@Override
	protected boolean[] buildMask(char[] plain) throws HvException
	{
		boolean[] ret = new boolean[plain.length];

		DateStruct plainDate = (DateStruct)convertDateOracleWithYearRange(
				STRING_TO_STRUCT, this.layout, firstYear, lastYear, plain);
		// The parser accepts extra spaces and one-digit fields, so plain is matched against its
		// formatted form, whose positions line up with the placeholder's.
		char[] formatted = (char[]) convertDateOracleWithYearRange(
				STRUCT_TO_STRING, this.layout, firstYear, lastYear, plainDate);
		// Each field present gets a placeholder whose digits are all 1; absent fields stay -1 so
		// the print still accepts the struct.
		if(plainDate.year >= 0)
		{
			plainDate.year = 1111;
		}
		if(plainDate.month >= 0)
		{
			plainDate.month = 11;
		}
		if(plainDate.day >= 0)
		{
			plainDate.day = 11;
		}
		if(plainDate.hour >= 0)
		{
			plainDate.hour = 11;
		}
		if(plainDate.minute >= 0)
		{
			plainDate.minute = 11;
		}
		if(plainDate.second >= 0)
		{
			plainDate.second = 11;
		}
		// HH12 is reduced to HH first so its digits survive; every other literal '1' becomes '-',
		// leaving '1' only where a field printed. 1100..1199 admits year 1111 and meets the
		// 100-year limit for YY; MON prints NOV, so month names stay unmarked.
		String layoutToUse = layout.replace("HH12", "HH").replace('1', '-');
		String maskedDate = String.valueOf( (char[]) convertDateOracleWithYearRange(
				STRUCT_TO_STRING, layoutToUse, 1100, 1199, plainDate));
		// Hour 11 prints AM, which becomes "11" so AM/PM positions are marked too.
		maskedDate = maskedDate.replace("AM", "11");
		// Example: layout DD/MM/YYYY with plain "5/03/2021" gives formatted "05/03/2021" and
		// placeholder "11/11/1111"; the '0' before 5 is skipped, so the mask is true, false, true,
		// true, false, true, true, true, true.
		int j = 0;
		for(int i=0; i<plain.length; i++)
		{
			// A space the formatted form lacks matches nothing, and the '0' it puts before a
			// one-digit field is stepped over.
			if (j < formatted.length && plain[i] != formatted[j] && plain[i] != ' ' && formatted[j] == '0')
			{
				j++;
			}
			if (j < formatted.length && plain[i] == formatted[j])
			{
				ret[i] = ( maskedDate.charAt(j++) == '1');
			}
		}

		return ret;
	}

	/**
	 * The set fields become one number, the inherited concealer transforms it with the tweak, and
	 * the result is written back into the same fields at the same unit.
	 */
	public DateStruct protect(int flags, byte[] tweak, DateStruct plain) throws HvException {
		int[] flagHolder = new int[1];
		NumberData data = extract(plain, flagHolder);
		data = (NumberData) concealer.conceal(null, tweak, data);
		return reconstitute(plain, data, flagHolder[0]);
	}

	/**
	 * Inverse of protect using concealer.reveal; the cipher struct must have the same fields set
	 * as the plain one so extract picks the same unit and range.
	 */
	public DateStruct access(int flags, byte[] tweak, DateStruct cipher) throws HvException {
		int[] flagHolder = new int[1];
		NumberData data = extract(cipher, flagHolder);
		data = (NumberData) concealer.reveal(null, tweak, data);
		return reconstitute(cipher, data, flagHolder[0]);
	}

	/**
	 * Parses with the layout and this instance's year range, protects, and prints with the same
	 * layout.
	 */
	@Override
	protected char[] protectInternal(int flags, byte[] tweak, char[] plain) throws HvException {
		DateStruct plainDate = (DateStruct)convertDateOracleWithYearRange(
				STRING_TO_STRUCT, this.layout, firstYear, lastYear, plain);
		DateStruct cipherDate = protect(flags, tweak, plainDate);
		return (char[]) convertDateOracleWithYearRange(
				STRUCT_TO_STRING, this.layout, firstYear, lastYear, cipherDate);
	}

	/**
	 * Mirrors protectInternal with access in place of protect.
	 */
	@Override
	protected char[] accessInternal(int flags, byte[] tweak, char[] cipher) throws HvException {
		DateStruct cipherDate = (DateStruct) convertDateOracleWithYearRange(
				STRING_TO_STRUCT, this.layout, firstYear, lastYear, cipher);
		DateStruct plainDate = access(flags, tweak, cipherDate);
		return (char[]) convertDateOracleWithYearRange(
				STRUCT_TO_STRING, this.layout, firstYear, lastYear, plainDate);
	}
}
