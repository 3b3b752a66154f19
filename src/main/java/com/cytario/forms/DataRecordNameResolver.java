/*
 * Builds a display name for a data record from a format string. In the format, a percent sign
 * followed by a letter is a directive, and each directive can take up to two bracketed arguments.
 * resolveExpression reads the format one character at a time with the private Scanner, and
 * getPropertyName reads the bracketed arguments. Each directive appends a value taken from the
 * record wrapper, the account details, a question's answer or the record's modified time. Any
 * parse or lookup exception makes the whole result null, and generateName then retries with
 * DEFAULT_DISPLAY_EXPRESSION. Placeholder tokens left for the record id and status can be filled
 * in later with replacePlaceholders.
 */
package com.cytario.forms;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;

import com.icf.icfsightline.R;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.datarecords.AttachmentAnswer;
import com.cytario.prontoforms.api.models.datarecords.BarcodeAnswer;
import com.cytario.prontoforms.api.models.datarecords.CurrencyAnswer;
import com.cytario.prontoforms.api.models.datarecords.DataRecordStatus;
import com.cytario.prontoforms.api.models.datarecords.GeoStampAnswer;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.DateTimeUtil;
import com.cytario.prontoforms.utils.DurationUtils;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.NumberUtils;
import com.cytario.prontoforms.utils.StringUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.event.Level;

/**
 * Holds only static members and is never instantiated here; all state lives in constants and in
 * the shared DECIMAL_FORMAT_LOCATION.
 */
public class DataRecordNameResolver {

    /**
     * Form name, a literal " - ", the modified date as yyyy-MM-dd, a space and the time as
     * HH:mm:ss, both in the device zone; for a form named Inspection this gives "Inspection - "
     * followed by that date and time.
     */
    public static final String DEFAULT_DISPLAY_EXPRESSION = "%f - %d %t";

    /**
     * Directive arguments for %s, %f, %r, %u and %v are compared to these names with
     * equalsIgnoreCase, so "ID" and "id" both match.
     */
    public static final String PROPERTY_ID = "id";
    public static final String PROPERTY_CLIENT_DATARECORD_ID = "clientDataRecordId";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_STATE = "state";
    public static final String PROPERTY_USERNAME = "username";
    public static final String PROPERTY_DISPLAY_NAME = "displayName";
    public static final String PROPERTY_EMAIL = "email";
    public static final String PROPERTY_VERSION = "version";
    public static final String PROPERTY_PF_STATUS = "pfStatus";
    public static final String PROPERTY_REFERENCE_NUMBER = "referenceNumber";

    /**
     * Answer property names for %a are matched by exact, case-sensitive string switches in the
     * getValue overloads, so "Address" does not match "address".
     */
    public static final String PROPERTY_GEO_COORDINATES_LATITUDE = "coordinates.latitude";
    public static final String PROPERTY_GEO_COORDINATES_LONGITUDE = "coordinates.longitude";
    public static final String PROPERTY_GEO_COORDINATES = "coordinates";
    public static final String PROPERTY_GEO_ADDRESS = "address";
    public static final String PROPERTY_GEO_TIMESTAMP = "timestamp";
    public static final String PROPERTY_GEO_SOURCE = "geoSource";
    public static final String PROPERTY_GEO_SUCCESS = "success";
    public static final String PROPERTY_GEO_ERROR_MESSAGE = "errorMessage";
    /**
     * Used when a geolocation %a directive has no second bracket, giving "latitude,longitude".
     */
    public static final String PROPERTY_DEFAULT_GEO = PROPERTY_GEO_COORDINATES;

    public static final String PROPERTY_BARCODE_TYPE = "barcodeType";
    public static final String PROPERTY_BARCODE_VALUE = "barcodeValue";
    /**
     * With no second bracket, a barcode answer resolves to its value rather than its type.
     */
    public static final String PROPERTY_DEFAULT_BARCODE = PROPERTY_BARCODE_VALUE;

    public static final String PROPERTY_ATTACHMENT_FILENAME = "filename";
    public static final String PROPERTY_ATTACHMENT_CONTENT_TYPE = "contentType";
    public static final String PROPERTY_ATTACHMENT_BYTES = "bytes";
    /**
     * With no second bracket, an attachment answer resolves to the bare file name.
     */
    public static final String PROPERTY_DEFAULT_ATTACHMENT = PROPERTY_ATTACHMENT_FILENAME;

    /**
     * Tokens written into the name when the real value is not yet known; replacePlaceholders swaps
     * them later, so they must match its replace calls exactly.
     */
    private static final String PLACEHOLDER_ID = "%r[id]";
    private static final String PLACEHOLDER_PF_STATUS = "%r[pfStatus]";

    /**
     * Locale.US keeps the decimal separator a dot on every device, so coordinates never carry a
     * comma that would clash with the comma between latitude and longitude.
     */
    private static final DecimalFormat DECIMAL_FORMAT_LOCATION =
            (DecimalFormat) DecimalFormat.getInstance(Locale.US);

    static {
        // At least one integer digit and one or two fraction digits: 10 gives "10.0", -73.5 gives
        // "-73.5", and 45.12345 gives "45.12".
        DECIMAL_FORMAT_LOCATION.applyPattern("#0.0#");
    }

    /**
     * Forward-only cursor over the format string; next and peek return char 0 past the end, so
     * callers check hasNext before reading.
     */
    private static class Scanner {

        private final String content;

        private int index;

        public Scanner(final String content) {
            this.content = content;

            // A null or empty format throws here; resolveExpression catches this and returns null,
            // which makes generateName fall back to the default expression.
            if (content == null || content.length() == 0) {
                throw new IllegalArgumentException("Content can't be null or empty!");
            }
        }

        public boolean hasNext() {
            return this.index < this.content.length();
        }

        public char next() {
            if (hasNext()) return this.content.charAt(this.index++);

            return (char) 0;
        }

        public char peek() {
            if (hasNext()) return this.content.charAt(this.index);

            return (char) 0;
        }
    }

    /**
     * Generate a name for the prontoforms data record
     * @param wrapper The data record to generate a name
     * @param dataRecordStatus The status used for the state property
     * @return Returns the name resolved from the record's name format, or from the default expression if that fails
     */
    public static String generateName(final DataRecordWrapper wrapper,
                                      final DataRecordStatus dataRecordStatus) {
        // The record's own format comes first; the context is taken from Constants because no
        // context is passed in.
        String result = resolveExpression(Constants.getContext(), wrapper, dataRecordStatus,
                wrapper.getRecordNameFormat(), false);
        // Null means resolving failed, not that the name is empty; an expression that resolves to
        // "" is returned as is.
        if(result==null){
            result = resolveExpression(Constants.getContext(), wrapper, dataRecordStatus, DEFAULT_DISPLAY_EXPRESSION, false);
        }
        return result;
    }

    /**
     * Walks the format once and appends literal text or directive output to one builder;
     * logGeoDataInUtc only affects TIMESTAMP answers read through %a.
     */
    public static String resolveExpression(Context context, final PagesContainer<?> pagesContainer,
                                           final DataRecordStatus dataRecordStatus,
                                           final String recordNameFormat,
                                           final boolean logGeoDataInUtc) {

        // Record fields for %s, %f, %r, %v, %d and %t come from this wrapper, while %a and %q
        // search the container's questions by label.
        DataRecordWrapper wrapper = pagesContainer.getDataRecordWrapper();
        // One try covers the whole loop, so an exception from any directive, such as a missing ']'
        // or a bad %t pattern, discards everything built so far.
        try {
            final Scanner scanner = new Scanner(recordNameFormat);

            final StringBuilder stringBuilder = new StringBuilder();

            GregorianCalendar modifiedDate;

            // Every %d and %t branch assigns this before use, so a zone chosen by one directive
            // never carries over to the next.
            TimeZone timeZone = null;

            char c;
            char a;
            while (scanner.hasNext()) {
                c = scanner.next();

                // A '%' that is the last character is kept as a literal; for example "100%" stays
                // "100%".
                if (c != '%' || !scanner.hasNext()) {
                    stringBuilder.append(c);
                    continue;
                }

                // The character after '%' picks the directive, and any brackets after it are read
                // by getPropertyName inside the case.
                a = scanner.next();

                switch (a) {
                    case '%':
                        stringBuilder.append(a);
                        break;

                    // %a[label][props]: the first bracket is the question label, and the second is
                    // a ':'-separated list of answer properties that are tried in order for each
                    // answer.
                    case 'a': {
                        String prop = getPropertyName(scanner);
                        QuestionWrapper questionWrapper = getQuestionWrapper(pagesContainer ,prop);
                        String answerProperties = getPropertyName(scanner);

                        // extractAnswer is called even when the question is missing; it returns
                        // null at once in that case.
                        String extractedAnswer = extractAnswer(context, questionWrapper,
                                LangUtils.isEmpty(answerProperties) ? null : answerProperties.split(":"),
                                logGeoDataInUtc);
                        // An unknown label is echoed as "%a[label]", but the second bracket has
                        // already been consumed and is dropped from the output.
                        if (questionWrapper == null){
                            stringBuilder.append("%a[");
                            stringBuilder.append(prop);

                            stringBuilder.append(']');
                        } else if (extractedAnswer != null) {
                            // An ignored question still consumes its directive but contributes an
                            // empty string; when the answer is null nothing is appended.
                            if (questionWrapper.isIgnored()) extractedAnswer = "";

                            stringBuilder.append(extractedAnswer);
                        }

                        break;
                    }

                    case 'd': {
                        // First bracket: date format or time zone; second bracket: time zone
                        String propName = getPropertyName(scanner,"yyyy-MM-dd");
                        // Without brackets, propName is "yyyy-MM-dd" and contains '-', so it
                        // becomes the pattern; dateFormatString "HH:mm:ss" is not a zone ID, so
                        // the device zone is used.
                        String dateFormatString = getPropertyName(scanner, "HH:mm:ss");

                        // Either bracket containing these keywords sets the account's zone and
                        // forces a date-only pattern, so any custom pattern in the other bracket
                        // is discarded.
                        if(propName.contains("DataRecordTZ") || dateFormatString.contains("DataRecordTZ")){
                            timeZone = TimeZone.getTimeZone(ApplicationStore.getInstance().getAccountDetails().getUserTimeZone());
                            dateFormatString = "yyyy-MM-dd";
                        }else if(propName.contains("TeamTZ") || dateFormatString.contains("TeamTZ")){
                            timeZone = TimeZone.getTimeZone(ApplicationStore.getInstance().getAccountDetails().getTeamTimeZone());
                            dateFormatString = "yyyy-MM-dd";
                        }else{
                            // A first bracket containing ':' or '-' is read as the pattern;
                            // %d[dd-MM-yyyy][UTC] formats as dd-MM-yyyy in UTC.
                            if(propName.contains(":") || propName.contains("-")){
                                timeZone = dateFormatString.length() > 2 && Arrays.asList(TimeZone.getAvailableIDs()).contains(dateFormatString) ? TimeZone.getTimeZone(dateFormatString) : TimeZone.getDefault();
                                dateFormatString = propName;
                            }else if(propName.length() > 2 &&
                                    Arrays.asList(TimeZone.getAvailableIDs()).contains(propName)) {
                                timeZone = TimeZone.getTimeZone(propName);
                                dateFormatString = "yyyy-MM-dd";
                            } else {
                                // Any other text serves as the pattern. The second bracket picks
                                // the zone as above; otherwise the device zone applies.
                                timeZone = dateFormatString.length() > 2 && Arrays.asList(TimeZone.getAvailableIDs()).contains(dateFormatString) ? TimeZone.getTimeZone(dateFormatString) : TimeZone.getDefault();
                                dateFormatString = propName;
                            }
                        }

                        // Only formatting is guarded here; for example, %d[dd/MM/yyyy][UTC] falls
                        // to the last branch above, with the zone UTC and the pattern dd/MM/yyyy.
                        try {
                            modifiedDate = new GregorianCalendar();
                            modifiedDate.setTime(wrapper.getLastModified());

                            SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString, Locale.US);
                            dateFormat.setTimeZone(timeZone);

                            stringBuilder.append(dateFormat.format(modifiedDate.getTime()));
                        }
                        catch (Exception e) {
                            // A pattern that SimpleDateFormat rejects leaves "%d[...]" in the name
                            // instead of failing the whole expression, and the second bracket is
                            // not echoed.
                            stringBuilder.append("%d[" + propName + "]");
                        }

                        break;
                    }

                    // %s or %s[name] appends the project name, and %s[id] appends the form space
                    // id; any other argument appends nothing.
                    case 's': {
                        String prop = getPropertyName(scanner);
                        if (TextUtils.isEmpty(prop)
                                || PROPERTY_NAME.equalsIgnoreCase(prop))
                            appendValue(stringBuilder, wrapper.getProjectName());
                        else if (PROPERTY_ID.equalsIgnoreCase(prop))
                            appendValue(stringBuilder, wrapper.getFormSpaceId());

                        break;
                    }

                    // %f or %f[name] appends the form name, and %f[id] appends the form
                    // identifier.
                    case 'f': {
                        String prop = getPropertyName(scanner);
                        if (TextUtils.isEmpty(prop)
                                || PROPERTY_NAME.equalsIgnoreCase(prop))
                            appendValue(stringBuilder, wrapper.getName());
                        else if (PROPERTY_ID.equalsIgnoreCase(prop))
                            appendValue(stringBuilder, wrapper.getFormIdentifier());

                        break;
                    }

                    // Both %r and %r[referenceNumber] use the dispatched id whether or not the
                    // record was dispatched; a null or empty id appends nothing.
                    case 'r': {
                        String prop = getPropertyName(scanner);
                        if (TextUtils.isEmpty(prop)
                                || PROPERTY_REFERENCE_NUMBER.equalsIgnoreCase(prop))
                            appendValue(stringBuilder,
                                    wrapper.getDataRecordMetadata().getDispatchedId());
                        else if (PROPERTY_ID.equalsIgnoreCase(prop)) {
                            // A record that has not been dispatched has no usable id yet, so the
                            // placeholder is written for replacePlaceholders to fill.
                            if(wrapper.getDataRecordMetadata().isDispatched())
                                appendValue(stringBuilder, wrapper.getDataRecordMetadata().getDispatchedId());
                            else
                                appendValue(stringBuilder, PLACEHOLDER_ID);
                        }else if (PROPERTY_NAME.equalsIgnoreCase(prop))
                            appendValue(stringBuilder, wrapper.getDataRecordMetadata().getName());
                        else if (PROPERTY_CLIENT_DATARECORD_ID.equalsIgnoreCase(prop))
                            appendValue(stringBuilder,
                                    wrapper.getDataRecordMetadata().getClientUniqueId());
                        else if (PROPERTY_PF_STATUS.equalsIgnoreCase(prop))
                            appendValue(stringBuilder, PLACEHOLDER_PF_STATUS);
                        else if (PROPERTY_STATE.equalsIgnoreCase(prop)) {
                            // A null status appends nothing, because appendValue skips null.
                            appendValue(stringBuilder,
                                    dataRecordStatus != null ? dataRecordStatus.toString() : null);
                        }

                        break;
                    }

                    // Values come from the application-wide account details, not from the record,
                    // so they reflect the user currently signed in.
                    case 'u': {
                        String prop = getPropertyName(scanner);
                        AccountDetails accountDetails = ApplicationStore.getInstance().getAccountDetails();
                        if (TextUtils.isEmpty(prop)
                                || PROPERTY_USERNAME.equalsIgnoreCase(prop))
                            appendValue(stringBuilder, accountDetails.getUsername());
                        else if (PROPERTY_DISPLAY_NAME.equalsIgnoreCase(prop))
                            appendValue(stringBuilder, accountDetails.getUserDisplayName());
                        else if (PROPERTY_ID.equalsIgnoreCase(prop))
                            appendValue(stringBuilder, accountDetails.getUserId());
                        else if (PROPERTY_NAME.equalsIgnoreCase(prop))
                            appendValue(stringBuilder, accountDetails.getUserFullName());
                        else if (PROPERTY_EMAIL.equalsIgnoreCase(prop))
                            appendValue(stringBuilder, accountDetails.getUserEmail());

                        break;
                    }

                    // %v appends the iteration number, which is never empty because it is
                    // converted with String.valueOf; %v[id] appends the version string.
                    case 'v': {
                        String prop = getPropertyName(scanner);
                        if (TextUtils.isEmpty(prop)
                                || PROPERTY_VERSION.equalsIgnoreCase(prop))
                            appendValue(stringBuilder, String.valueOf(wrapper.getIteration()));
                        else if (PROPERTY_ID.equalsIgnoreCase(prop))
                            appendValue(stringBuilder, wrapper.getVersion());

                        break;
                    }

                    // %q[label] appends the question's text, not its answer; an unknown label is
                    // echoed back unchanged.
                    case 'q': {
                        String prop = getPropertyName(scanner);
                        QuestionWrapper questionWrapper = getQuestionWrapper(pagesContainer ,prop);

                        if (questionWrapper != null)
                            stringBuilder.append(questionWrapper.getQuestionText());
                        else
                            stringBuilder.append("%q[").append(prop).append(']');

                        break;
                    }

                    case 't': {
                        // First bracket: time format or time zone; second bracket: time zone
                        String timeFormatString = getPropertyName(scanner, "HH:mm:ss");
                        String propName = getPropertyName(scanner,"HH:mm:ss");

                        if(timeFormatString.contains("DataRecordTZ") || propName.contains("DataRecordTZ")){
                            timeZone = TimeZone.getTimeZone(ApplicationStore.getInstance().getAccountDetails().getUserTimeZone());
                            timeFormatString = "HH:mm:ss";
                        }else if(timeFormatString.contains("TeamTZ") || propName.contains("TeamTZ")){
                            timeZone = TimeZone.getTimeZone(ApplicationStore.getInstance().getAccountDetails().getTeamTimeZone());
                            timeFormatString = "HH:mm:ss";
                        }else if(timeFormatString.contains(":") || timeFormatString.contains("-")){
                            timeZone = propName.length() > 2 && Arrays.asList(TimeZone.getAvailableIDs()).contains(propName) ? TimeZone.getTimeZone(propName) : TimeZone.getDefault();
                        } else if(timeFormatString.length() > 2 &&
                                Arrays.asList(TimeZone.getAvailableIDs()).contains(timeFormatString)) {
                            // %t[UTC] alone names a zone, so the default time pattern is used in
                            // that zone.
                            timeZone = TimeZone.getTimeZone(timeFormatString);
                            timeFormatString = "HH:mm:ss";
                        }
                        else timeZone = propName.length() > 2 && Arrays.asList(TimeZone.getAvailableIDs()).contains(propName) ? TimeZone.getTimeZone(propName) : TimeZone.getDefault();

                        // There is no local try here, unlike %d, so an invalid time pattern fails
                        // the whole expression and makes it return null.
                        modifiedDate = new GregorianCalendar();
                        modifiedDate.setTime(wrapper.getLastModified());

                        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormatString, Locale.US);
                        dateFormat.setTimeZone(timeZone);
                        stringBuilder.append(dateFormat.format(modifiedDate.getTime()));

                        break;
                    }

                    // Unknown directive letters are logged and echoed; any bracket after them
                    // stays in the output as plain text, because nothing consumes it.
                    default: {
                        LogUtils.log(DataRecordNameResolver.class, Level.INFO,
                                String.format("Unsupported character '%s' in expression '%s'",
                                        a, recordNameFormat));

                        stringBuilder.append('%');
                        stringBuilder.append(a);

                        break;
                    }
                }
            }

            // An empty string is possible here, for example when every directive resolves to empty
            // values.
            return stringBuilder.toString();
        } catch (Exception e) {
            LogUtils.log(DataRecordNameResolver.class, Level.INFO, "There was a problem saving. Could not generating the draft name please check the DREL expressions on the server: " + recordNameFormat);
        }

        // Reached only through the catch, which tells callers such as generateName to use another
        // expression.
        return null;
    }

    /**
     * A missing label is reported as null rather than as an exception, and callers echo the
     * directive back in that case.
     */
    private static QuestionWrapper getQuestionWrapper(final PagesContainer<?> pagesContainer, final String prop) {
        QuestionWrapper questionWrapper = null;

        try {
            questionWrapper = pagesContainer.findQuestionByLabel(prop);
        } catch (final QuestionNotFoundException qnfe) {
        }

        return questionWrapper;
    }

    /**
     * Null and empty values add nothing, so a missing field leaves no trace, unlike unknown
     * labels, which are echoed.
     */
    private static void appendValue(StringBuilder stringBuilder, String value) {
        if (!TextUtils.isEmpty(value))
            stringBuilder.append(value);
    }

    private static String getPropertyName(final Scanner scanner) throws Exception {
        return getPropertyName(scanner, null);
    }

    /**
     * Replaces every occurrence of each placeholder; a null argument leaves its placeholder in the
     * text, so a later call can still fill it.
     */
    public static String replacePlaceholders(String expressionResult, String id, String dataRecordStatus){
        if(id!=null)
            expressionResult =expressionResult.replace(PLACEHOLDER_ID,id);
        if(dataRecordStatus!=null)
            expressionResult =expressionResult.replace(PLACEHOLDER_PF_STATUS,dataRecordStatus);
        return expressionResult;
    }

    /**
     * Reads one optional "[...]" argument with no nesting or escaping: the first ']' ends it, and
     * "[]" returns "" rather than the default.
     */
    private static String getPropertyName(final Scanner scanner, String defaultValue) throws Exception {
        if (scanner.hasNext() && scanner.peek() == '[') {
            scanner.next();

            StringBuilder propertyName = new StringBuilder();
            while (scanner.hasNext()) {
                char c = scanner.next();

                if (c == ']')
                    return propertyName.toString();

                propertyName.append(c);
            }

            // An opening '[' without a closing ']' cannot be parsed, so the whole expression fails
            // and resolveExpression returns null.
            throw new Exception("Invalid expression! Missing end bracket.");
        }

        // With no '[' right after the directive, nothing is consumed and the following text stays
        // literal.
        return defaultValue;
    }

    /**
     * Turns each answer of the question into a string by its data type and joins them; it returns
     * null when there are no answers or when no answer yields a value.
     */
    private static String extractAnswer(Context context, final QuestionWrapper questionWrapper,
                                        final String[] properties, boolean logProvidedGeoDataInUtc) {
        if (questionWrapper == null)
            return null;

        QuestionAnswer questionAnswer = questionWrapper.toQuestionAnswer();

        // A null list gives null, so %a appends nothing for a question without answers.
        List questionAnswers = questionAnswer.getAnswers();
        if (questionAnswers == null)
            return null;

        List<String> valuesWanted = new LinkedList<>();

        QuestionDataType questionDataType = QuestionDataType.fromValue(questionAnswer.getQuestionDataType());
        // Each answer is converted on its own; an answer whose properties all yield null is left
        // out rather than shown as empty.
        for (Object answer : questionAnswers) {
            String valueWanted = null;
            switch (questionDataType) {
                case BARCODE:
                    // The properties act as fallbacks: with "barcodeType:barcodeValue", the value
                    // is used only when the type is null, and unknown names yield null.
                    String[] barcodeProperties =
                            properties == null ? new String[]{PROPERTY_DEFAULT_BARCODE} : properties;
                    for (String barcodeProperty : barcodeProperties) {
                        valueWanted = getValue((BarcodeAnswer) answer, barcodeProperty);
                        if (valueWanted != null)
                            break;
                    }

                    break;

                case GEOLOCATION:
                    String[] geoProperties =
                            properties == null ? new String[]{PROPERTY_DEFAULT_GEO} : properties;

                    for (String geoProperty : geoProperties) {
                        valueWanted = getValue((GeoStampAnswer) answer, geoProperty);
                        if (valueWanted != null)
                            break;
                    }

                    break;

                case IMAGE:
                case SIGNATURE:
                case AUDIO:
                case FILE:
                    String[] attachmentProperties =
                            properties == null ? new String[]{PROPERTY_DEFAULT_ATTACHMENT} : properties;

                    for (String attachmentProperty : attachmentProperties) {
                        valueWanted = getValue((AttachmentAnswer) answer, attachmentProperty);
                        if (valueWanted != null)
                            break;
                    }

                    break;

                // Only this case uses the UTC flag; TIME and DATE answers are always shown in
                // local time.
                case TIMESTAMP:
                    Date date = DateTimeUtil.parseDateTime(answer.toString());
                    if (logProvidedGeoDataInUtc)
                        valueWanted = DateTimeUtil.formatDateTimeToUTC(date);
                    else
                        valueWanted = DateTimeUtil.formatDateTimeToLocal(date);

                    break;

                case TIME:
                    // The device's 12- or 24-hour setting decides the clock style, which is why a
                    // Context is needed.
                    boolean _24HourFormat = DateFormat.is24HourFormat(context);
                    valueWanted = DateTimeUtil.formatTimeToLocalTimeZone(DateTimeUtil.parseDateTime(answer.toString()), _24HourFormat );
                    break;
                case DATE:
                    valueWanted = DateTimeUtil.formatDateToLocal(DateTimeUtil.parseDate(answer.toString()));
                    break;

                case CURRENCY:
                    CurrencyAnswer currencyAnswer = (CurrencyAnswer) answer;
                    valueWanted = NumberUtils.formatCurrencyNumber(currencyAnswer.getValue());
                    break;
                case DURATION:
                    // The answer is cast to Long and formatted with the precision configured on
                    // the question.
                    valueWanted = DurationUtils.convertToString(DurationUtils.getPrecision(questionWrapper.getPrecision()), (Long)answer);
                    break;
                case YESNO:
                    // Only the text "true", in any case, maps to the localized Yes; any other
                    // value, including null-like text, maps to No.
                    valueWanted = "true".equalsIgnoreCase(answer.toString()) ? context.getResources().getString(R.string.Yes) : context.getResources().getString(R.string.No);
                    break;
                default:
                    valueWanted = answer.toString();
                    break;
            }

            if (valueWanted != null) valuesWanted.add(valueWanted);
        }

        // One value is returned bare and several are bracketed by joinPropertyValues; an empty
        // list returns null instead of "".
        if (valuesWanted.size() > 0)
            return joinPropertyValues(valuesWanted);

        return null;
    }

    /**
     * The stored file name may be a path; every property is derived from that file on disk, not
     * from fields of the answer.
     */
    public static String getValue(AttachmentAnswer answer, String property) {
        switch (property) {
            case PROPERTY_ATTACHMENT_FILENAME:
                // Only the last path segment is kept, so "/data/img/p1.jpg" gives "p1.jpg".
                File file = new File(answer.getFilename());

                return file.getName();

            case PROPERTY_ATTACHMENT_CONTENT_TYPE:
                File content = new File(answer.getFilename());
                // An unknown MIME type becomes null, so the next fallback property in the %a list
                // is tried.
                String type = FileUtils.getMimeType(content);
                return !TextUtils.isEmpty(type) ? type : null;

            case PROPERTY_ATTACHMENT_BYTES:
                File byteSize = new File(answer.getFilename());
                byte[] fileBytes = FileUtils.readBytes(byteSize);
                // Size of the Base64-encoded content
                int bytes = Base64.encode(fileBytes, Base64.DEFAULT).length;
                // Counts encoded characters: 3 file bytes become 4 Base64 characters, plus any
                // line terminators the DEFAULT flag adds.
                return bytes + " bytes";
        }

        return null;
    }

    private static String getValue(BarcodeAnswer answer, String property) {
        switch (property) {
            case PROPERTY_BARCODE_TYPE:
                return answer.getBarcodeType();

            case PROPERTY_BARCODE_VALUE:
                return answer.getBarcodeValue();
        }

        return null;
    }

    /**
     * Coordinate properties return null when there are no coordinates, which lets the next
     * fallback property in the list apply.
     */
    private static String getValue(GeoStampAnswer answer, String property) {
        switch (property) {
            case PROPERTY_GEO_COORDINATES_LATITUDE:
                return answer.getCoordinates() != null ?
                        DECIMAL_FORMAT_LOCATION.format(answer.getCoordinates().getLatitude()) : null;

            case PROPERTY_GEO_COORDINATES_LONGITUDE:
                return answer.getCoordinates() != null ?
                        DECIMAL_FORMAT_LOCATION.format(answer.getCoordinates().getLongitude()) : null;

            // Latitude 45.12345 and longitude -73.5 give "45.12,-73.5", with no space after the
            // comma.
            case PROPERTY_GEO_COORDINATES:
                return answer.getCoordinates() != null ?
                        String.format("%s,%s",
                                DECIMAL_FORMAT_LOCATION.format(answer.getCoordinates().getLatitude()),
                                DECIMAL_FORMAT_LOCATION.format(answer.getCoordinates().getLongitude())) : null;

            case PROPERTY_GEO_ADDRESS:
                return answer.getAddress();

            case PROPERTY_GEO_TIMESTAMP:
                return answer.getTimestamp() != null ?
                        DateTimeUtil.formatDateTimeToLocal(
                                DateTimeUtil.parseDateTime(answer.getTimestamp())) : null;

            case PROPERTY_GEO_SOURCE:
                return answer.getGeoSource();

            case PROPERTY_GEO_SUCCESS:
                // Converted with String.valueOf, so this property is never null and stops any
                // fallback list here.
                return String.valueOf(answer.getSuccess());

            case PROPERTY_GEO_ERROR_MESSAGE:
                return answer.getErrorMessage();
        }

        return null;
    }

    /**
     * Null or empty input gives "" here; extractAnswer never passes an empty list because it
     * checks the size first.
     */
    public static String joinPropertyValues(List<String> propertyValues) {
        StringBuilder stringBuilder = new StringBuilder();

        if (propertyValues == null || propertyValues.isEmpty())
            return stringBuilder.toString();

        // Brackets mark a multi-answer result: a single value "A" stays "A", while "A" and "B"
        // become "[A, B]".
        if (propertyValues.size() > 1)
            stringBuilder.append('[');

        stringBuilder.append(StringUtil.join(propertyValues, ", "));

        if (propertyValues.size() > 1)
            stringBuilder.append(']');

        return stringBuilder.toString();
    }
}
