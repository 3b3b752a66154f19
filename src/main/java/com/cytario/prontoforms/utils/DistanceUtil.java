package com.cytario.prontoforms.utils;

import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.Locale;

import org.slf4j.event.Level;

/**
 * Operations with Geo distances.
 * Distances are in meters.
 */
public class DistanceUtil {

    /**
     * Number of Meters in Miles.
     */
    private static final double METERS_IN_MILE = 1609.34f;

    /**
     * Number of Feet in Mile.
     */
    private static final double FEET_IN_MILE = 5280f;

    /**
     * Determine if we're in US to use miles for distances.
     */
    public static boolean useImperialMetrics() {
        // Compares only the country, so any language with country US uses miles.
        return Locale.US.getCountry().equals(Locale.getDefault().getCountry());
    }

    /**
     * This method use locale to format distance in miles or meters.
     *
     * @param distanceMeters The distance in meters.
     * @return Returns formatted distance string.
     */
    public static String format(double distanceMeters) {
        // For example 1609.34 m becomes 1.0 mile, which formats as "1.0 mi".
        return useImperialMetrics() ? formatMiles(distanceMeters / METERS_IN_MILE) : formatMeters(distanceMeters);
    }

    /**
     * This method formats a distance in miles.
     *
     * @param miles The distance in miles.
     * @return Returns miles formatted
     */
    public static String formatMiles(double miles) {
        if (miles < 0) {
            // Invalid values are returned as empty strings.
            return "";
        } else if (Double.compare(miles, 0.2f) <= 0) {
            // Less than or equal to .2 miles, we should display the distance in feet.
            return Math.round(miles * FEET_IN_MILE) + " ft";
        } else if (Double.compare(miles, 9.9f) >= 0) {
            // For distances at 9.9 miles and above display value without decimal precision.
            return Math.round(miles) + " mi";
        } else {
            // For distances below 9.9 miles we will display with a single decimal value;
            return new DecimalFormat("0.0").format(miles) + " mi";
        }
    }

    /**
     * This method formats a distance in meters.
     *
     * @param meters The distance in meters.
     * @return Returns meters formatted
     */
    public static String formatMeters(double meters) {
        if (meters < 0) {
            // A negative distance returns an empty string, as in formatMiles.
            return "";
        } else if (meters < 1000) {
            return Math.round(meters) + " m";
        } else {
            // For example 2500 m gives "2.5 km" and 12400 m gives "12 km".
            double km = meters / 1000;
            if (Double.compare(km, 9.9f) >= 0) {
                // For distances at 9.9 km and above display value without decimal precision.
                return Math.round(km) + " km";
            } else {
                // Display the decimal place for more than 1km.
                return new DecimalFormat("0.0").format(km) + " km";
            }
        }
    }

    public static Double parseCoordinate(String value) {
        // Null, empty and non-numeric input all return null rather than throwing.
        if (!LangUtils.isEmpty(value)){
            try{
                return Double.parseDouble(value);
            } catch (NumberFormatException e){
                LogUtils.log(DistanceUtil.class, Level.TRACE, String.format("Failed to parse location coordinate '%s'", value), e);
            }
        }
        return null;
    }
}
