/*
 * Holds a geo-stamp answer as an Android Location plus an optional address, answer time and error
 * message, and converts it between three forms: the text answer "lat lon provider" followed by a
 * datetime line, the GeoStampAnswer record built by toQuestionAnswer, and that same record read
 * back by fromQuestionAnswer. The question counts as answered whenever an answer time is set, even
 * if no location was obtained. In that case toQuestionAnswer emits an error stamp whose message
 * comes from mErrorMessage or, failing that, from the flag passed to setGpsEnabled. setLocation is
 * the path for live or manual fixes and stamps the answer time from the fix.
 */
package com.cytario.prontoforms.form;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.GeoManager;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.datarecords.Coordinates;
import com.cytario.prontoforms.api.models.datarecords.GeoStampAnswer;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.DateTimeUtil;
import com.cytario.prontoforms.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.event.Level;

/**
 * Geo question's answer provider.<br>
 *
 */
public class GeoAnswerProvider extends AnswerProvider {

    /**
     * Canonical provider names written out by getProvider; incoming provider strings are matched
     * against them ignoring case.
     */
    private static final String GPS_PROVIDER = "GPS";
    @Deprecated
    private static final String FAILED_PROVIDER = "Failed";
    private static final String MANUAL_PROVIDER = "Manual";
    private static final String NETWORK_PROVIDER = "Network";
    private static final String UNKNOWN_PROVIDER = "Unknown";

    /**
     * The US locale keeps the decimal separator a dot, so the text built by getAnswer can be split
     * on spaces and parsed back with Double.valueOf in setAnswer.
     */
    private final DecimalFormat decimalFormatter;

    private Location location;
    private String mAddress;
    /**
     * A non-null value is what marks the question answered; it is set even when location is null.
     */
    private Date mAnswerTime;
    private String mErrorMessage;
    /**
     * Only consulted to choose the fallback error message when an answered stamp has no location.
     */
    private boolean mGpsEnabled;

    public GeoAnswerProvider(QuestionWrapper question) {
        super(question);
        decimalFormatter = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        // Keeps one or two fraction digits: 45.4215 formats as "45.42", 45 as "45.0" and -75.6972
        // as "-75.7".
        decimalFormatter.applyPattern("#0.0#");
    }

    @Override
    public String getAnswer() {
        // An empty string is returned when unanswered, which setAnswer in turn treats as clearing
        // the answer.
        if (!isAnswered()) return "";

        // Example: a GPS fix at 45.4215, -75.6972 gives "45.42 -75.7 GPS" followed by the local
        // datetime on a second line. An answered stamp without a location prints 0.0 coordinates
        // and "Unknown".
        return String.format("%s %s %s\n%s",
                decimalFormatter.format(getLatitude()),
                decimalFormatter.format(getLongitude()),
                getProvider(),
                DateTimeUtil.formatDateTimeToLocal(mAnswerTime));
    }

    @Override
    public void setAnswer(String answer, AnswerOrigin answerOrigin) {
        // An unchanged answer returns before any state is touched or listeners are notified.
        if (!isNewAnswer(answer, answerOrigin)) return;

        mErrorMessage = null;

        if (TextUtils.isEmpty(answer)) {
            location = null;
            mAnswerTime = null;
            mAddress = null;

            updateLastModified(answerOrigin);
            notifyAnswerChanged(answerOrigin);
        } else {
            try {
                // Parsing mirrors getAnswer: the first line holds "lat lon provider" and the
                // second the datetime. A missing line or token throws an index error, which is
                // caught below.
                String[] lines = StringUtil.split(answer, "\n");
                String[] parts = StringUtil.split(lines[0], " ");

                // The third token becomes the Location provider; getProvider later maps it to one
                // of the canonical names.
                Location loc = new Location(parts[2]);
                loc.setLatitude(Double.valueOf(parts[0]));
                loc.setLongitude(Double.valueOf(parts[1]));

                Date dtm = DateTimeUtil.parseDateTime(lines[1]);
                loc.setTime(dtm.getTime());

                location = loc;
                updateAnswerTime(dtm);

                updateLastModified(answerOrigin);
                notifyAnswerChanged(answerOrigin);
            } catch (Exception e){
                LogUtils.log(GeoAnswerProvider.class, Level.ERROR, "Failed to parse answer to a Location object: " + answer, e);
                // On a parse failure only the location is cleared; mAnswerTime and mAddress keep
                // their previous values and no change is notified.
                location = null;
            }
        }
    }

    @Override
    public boolean isAnswered() {
        // Depends only on the answer time, so an error stamp with no location still counts as
        // answered.
        return mAnswerTime != null;
    }

    @Override
    public QuestionAnswer toQuestionAnswer() {
        List<Object> answers = new ArrayList<>();
        try {
            if (isAnswered()) {
                GeoStampAnswer answer;
                if (location != null) {
                    // Coordinates takes longitude first, then latitude, then altitude, which is
                    // 0.0 when the fix has none.
                    Coordinates coordinates = new Coordinates(getLongitude(), getLatitude(), getAltitude());

                    answer = new GeoStampAnswer(getTimestamp(),
                            location != null,
                            coordinates,
                            getProvider(),
                            getAccuracy(),
                            null,
                            mAddress);
                }
                else {
                    // Message precedence: the stored error message first, then the GPS-failure
                    // text if GPS was reported enabled, else the disabled-by-user text.
                    String errorMessage = mErrorMessage;
                    if (errorMessage == null) {
                        if (mGpsEnabled) {
                            errorMessage = Constants.getString(R.string.GPSFailureMessage);
                        } else {
                            errorMessage = Constants.getString(R.string.GPSDisabledByUserFailureMessage);
                        }
                    }

                    answer = GeoStampAnswer.Companion.createErrorAnswer(errorMessage, getProvider(), getTimestamp());
                }
                answers.add(answer);
            } else if (getDeniedPermission() != null) {
                answers.add(new GeoStampAnswer());
            }
        } catch (Exception e) {
            String dataType = question.getDataType();
            LogUtils.log(GeoAnswerProvider.class, Level.ERROR, "Failed to convert JSON answer dataType:  " + dataType, e);
        }
        // Without a question the QuestionAnswer is built directly, carrying just the answers list.
        if (question != null) {
            return createQuestionAnswer(answers);
        }
        else {
            QuestionAnswer qa = new QuestionAnswer();
            qa.setAnswers(answers);
            return qa;
        }
    }

    @Override
    public void fromQuestionAnswer(QuestionAnswer answer) {
        readQuestionAnswer(answer);
        List<?> answers = answer.getAnswers();

        try {
            location = null;
            // Only the first stamp is read; any further entries are ignored.
            if (answers.size() > 0) {
                GeoStampAnswer geoStamp = (GeoStampAnswer) answers.get(0);
                // The stored timestamp becomes both the fix time and the answer time.
                Date answerRestorationTime = DateTimeUtil.parseDateTime(geoStamp.getTimestamp());

                if (geoStamp.getSuccess()) {
                    Location geoLocation = new Location(geoStamp.getGeoSource());
                    Coordinates coordinates = geoStamp.getCoordinates();
                    geoLocation.setLatitude(coordinates.getLatitude());
                    geoLocation.setLongitude(coordinates.getLongitude());
                    // An altitude of 0 is treated as absent, so hasAltitude stays false and
                    // getAltitude writes 0.0 back on the next save.
                    if (coordinates.getAltitude() != 0) geoLocation.setAltitude(coordinates.getAltitude());
                    if (geoStamp.getAccuracy() != null) geoLocation.setAccuracy(geoStamp.getAccuracy());
                    geoLocation.setTime(answerRestorationTime.getTime());

                    // setLocation also clears mErrorMessage and sets the answer time from the fix
                    // time.
                    setLocation(geoLocation, geoStamp.getAddress(), AnswerOrigin.DATA_RECORD);
                } else {
                    // The error branch keeps the location null. The answer time set below is then
                    // the only thing marking the question answered.
                    mErrorMessage = geoStamp.getErrorMessage();
                }
                updateAnswerTime(answerRestorationTime);
            }
        } catch (Exception e) {
            String dataType = question.getDataType();
            LogUtils.log(GeoAnswerProvider.class, Level.ERROR, "Failed to convert JSON answer dataType:  " + dataType, e);
        }
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location, Context context) {
        String address = null;
        if (location != null) {
            // The address is reverse-geocoded through GeoManager; a null location leaves it null.
            address = GeoManager.getFormattedAddress(context, location.getLatitude(), location.getLongitude());
        }
        setLocation(location, address, null);
    }

    public void setLocation(Location location, String address, AnswerOrigin answerOrigin) {
        this.location = location;
        this.mAddress = address;
        this.mErrorMessage = null;

        // A null location still stamps the current time, so setLocation(null, ...) leaves the
        // question answered, and it is then saved as an error stamp.
        updateAnswerTime(location ==null? new Date() : new Date(location.getTime()));
        updateLastModified(answerOrigin);
        notifyAnswerChanged();
    }

    private double getLatitude() {
        return location != null? location.getLatitude() : 0.0;
    }

    private double getLongitude() {
        return location != null? location.getLongitude() : 0.0;
    }

    private double getAltitude() {
        return location != null && location.hasAltitude() ? location.getAltitude() : 0.0;
    }

    private String getTimestamp() {
        // The stored record uses UTC, while getAnswer shows local time.
        return isAnswered() ? DateTimeUtil.formatDateTimeToUTC(mAnswerTime) : null;
    }

    private Float getAccuracy() {
        // Boxed Float so the accuracy can be null when there is no location.
        return location != null ? location.getAccuracy() : null;
    }

    /**
     * Example: a provider of "gps" maps to "GPS" and "manual" to "Manual", while "fused" or
     * "network" map to "Network". The result is null when unanswered and "Unknown" when answered
     * without a fix.
     */
    private String getProvider() {
        if (!isAnswered()) return null;
        if (location == null) return UNKNOWN_PROVIDER;

        if (GPS_PROVIDER.equalsIgnoreCase(location.getProvider())) {
            return GPS_PROVIDER;
        } else if (MANUAL_PROVIDER.equalsIgnoreCase(location.getProvider())) {
            return MANUAL_PROVIDER;
        } else {
            return NETWORK_PROVIDER;
        }
    }

    private void updateAnswerTime(Date date){
        mAnswerTime = date;
    }

    public void setGpsEnabled(boolean enabled) {
        mGpsEnabled = enabled;
    }

    public static Location createManualLocation(final com.cytario.prontoforms.Coordinates coordinates) {
        // The Manual provider makes getProvider report a manual stamp, and the current time
        // becomes the answer time once it is passed to setLocation.
        Location location = new Location(MANUAL_PROVIDER);
        location.setLatitude(coordinates.latitude);
        location.setLongitude(coordinates.longitude);

        location.setTime(System.currentTimeMillis());

        return location;
    }
}
