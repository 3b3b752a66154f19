package com.cytario.prontoforms.utils;

import com.cytario.prontoforms.common.utils.LangUtils;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/** Utility class to convert duration to different precisions. */
public class DurationUtils {

	private static final String SINGLE_NUMBER_FORMAT = "%d";
	private static final String DOUBLE_NUMBER_FORMAT = "%d:%02d";

	/**
	 * Sentinel for "no value": convertToLong returns it for null or empty input, and
	 * convertToString maps it back to null.
	 */
	public static final long NO_DURATION = Long.MAX_VALUE;

	/** Converts long duration to hours (number of hours). */
	public static long toHours(long duration) {
		return TimeUnit.SECONDS.toHours(duration);
	}

	/** Converts long duration to minutes (minutes of hours). */
	public static long toMinutesExcludeHours(long duration) {
		// Subtracts the whole hours in seconds before converting, so 3725 s gives 3725 - 3600 =
		// 125 s, which is 2 minutes.
		return TimeUnit.SECONDS.toMinutes(duration - TimeUnit.HOURS.toSeconds(TimeUnit.SECONDS.toHours(duration)));
	}

	/** Converts long duration to minutes (number of minutes). */
	public static long toMinutes(long duration) {
		return TimeUnit.SECONDS.toMinutes(duration);
	}

	/** Converts long duration to seconds (seconds of minutes). */
	public static long toSecondsExcludeMinutes(long duration) {
		// Remainder after the whole minutes, so 125 s gives 125 - 120 = 5 seconds.
		return duration - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(duration));
	}

	/** Creates long duration from hours, minutes and seconds. */
	public static long toDuration(long hours, long minutes, long seconds) {
		return TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
	}

	/** Converts string representation to duration (long). */
	public static long convertToLong(Precision precision, String value)
		throws NumberFormatException
	{
		if (!LangUtils.isEmpty(value)) {
			// Only a leading "-" is taken as the sign; the rest is parsed as a magnitude and
			// negated, so "-1:30" in HOURS_MINUTES gives -(3600 + 1800) = -5400.
			if (value.startsWith("-")) {
				return -convertAbsToLong(precision, value.substring(1));
			}
			return convertAbsToLong(precision, value);
		}
		return NO_DURATION;
	}

	/** Converts string representation of non-negative duration to long. */
	private static long convertAbsToLong(Precision precision, String value)
		throws NumberFormatException
	{
		long hours = 0, minutes = 0, seconds = 0;

		switch (precision) {
			case HOURS:
				hours = Long.parseLong(value);
				break;

			case MINUTES:
				minutes = Long.parseLong(value);
				break;

			case HOURS_MINUTES: {
				// Uses the lenient parseLong, so "2:" or ":15" read the missing side as zero; any
				// part after the second is ignored.
				final String[] parts = value.split(":");
				if (parts.length > 0) {
					hours = parseLong(parts[0]);
					if (parts.length > 1) {
						minutes = parseLong(parts[1]);
					}
				}
				break;
			}
			case MINUTES_SECONDS: {
				final String[] parts = value.split(":");
				if (parts.length > 0) {
					minutes = parseLong(parts[0]);
					if (parts.length > 1) {
						seconds = parseLong(parts[1]);
					}
				}
				break;
			}
			case SECONDS:
				seconds = Long.parseLong(value);
				break;
		}
		return toDuration(hours, minutes, seconds);
	}

	/** Converts duration (long) to string. */
	public static String convertToString(Precision precision, long duration) {
		// NO_DURATION is checked before the sign, so Long.MAX_VALUE never formats as a number.
		if (duration != NO_DURATION) {
			if (duration < 0) {
				final String value = convertAbsToString(precision, -duration);
				// A negative value that rounds down to zero at this precision would print as "-0";
				// the minus sign is dropped in that case, so -30 s in MINUTES gives "0".
				return (isDurationZero(value) ? "" : "-") + value;
			}
			return convertAbsToString(precision, duration);
		}
		return null;
	}

	/** Checks whether this duration (in string) is zero. */
	private static boolean isDurationZero(String duration) {
		if (duration != null) {
			// Relies on the output of convertAbsToString, where every part is numeric, so
			// Long.parseLong does not throw here.
			for (String part : duration.split(":")) {
				if (Long.parseLong(part) != 0) {
					return false;
				}
			}
		}
		return true;
	}

	/** Converts duration (long) in non-negative range to string. */
	private static String convertAbsToString(Precision precision, long duration) {
		String value = null;
		final long hours = toHours(duration);
		// Total minutes, not minutes within the hour; MINUTES_SECONDS therefore shows 3725 s as
		// "62:05".
		final long minutes = toMinutes(duration);

		switch (precision) {
			case HOURS:
				value = String.format(Locale.US, SINGLE_NUMBER_FORMAT, hours);
				break;

			case MINUTES:
				value = String.format(Locale.US, SINGLE_NUMBER_FORMAT, minutes);
				break;

			case HOURS_MINUTES: {
				final long minutesExcludeHours = toMinutesExcludeHours(duration);
				value = String.format(Locale.US, DOUBLE_NUMBER_FORMAT, hours, minutesExcludeHours);
				break;
			}
			case MINUTES_SECONDS: {
				final long secondsExcludeMinutes = toSecondsExcludeMinutes(duration);
				value = String.format(Locale.US, DOUBLE_NUMBER_FORMAT, minutes, secondsExcludeMinutes);
				break;
			}
			case SECONDS:
				value = String.format(Locale.US, SINGLE_NUMBER_FORMAT, duration);
				break;
		}
		return value;
	}

	/** Parses long from value or returns zero if value is empty. */
	private static long parseLong(String value) {
		return LangUtils.isEmpty(value) ? 0 : Long.parseLong(value);
	}

	/** Decodes precision from its name. */
	public static Precision getPrecision(String precision) {
		if (Objects.equals(precision, "Hours")) {
			return Precision.HOURS;
		} else if (Objects.equals(precision, "HoursMinutes")) {
			return Precision.HOURS_MINUTES;
		} else if (Objects.equals(precision, "Minutes")) {
			return Precision.MINUTES;
		} else if (Objects.equals(precision, "MinutesSeconds")) {
			return Precision.MINUTES_SECONDS;
		} else {
			// Null or any unrecognized name falls back to SECONDS.
			return Precision.SECONDS;
		}
	}

	/**
	 * Represents supported duration precision:
	 * <ul>
	 *     <li>h - HOURS</li>
	 *     <li>h:mm - HOURS_MINUTES</li>
	 *     <li>m - MINUTES</li>
	 *     <li>m:ss - MINUTES_SECONDS</li>
	 *     <li>s - SECONDS</li>
	 * </ul>
	 */
	public enum Precision {
		HOURS, HOURS_MINUTES, MINUTES, MINUTES_SECONDS, SECONDS
	}
}
