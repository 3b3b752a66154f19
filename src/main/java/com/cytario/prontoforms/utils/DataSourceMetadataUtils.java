/*
 * Parses a header text into a Metadata holding an expression, a display text and an optional type.
 * A single regex splits the text into an optional leading brace block "{display:type}", a tail
 * after it, and an optional bracketed part inside that tail. parseMetadata runs the matcher once,
 * and the three helpers then read its groups, so they depend on the group numbers matching the
 * pattern's parentheses.
 */
package com.cytario.prontoforms.utils;

import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.ui.DataSourceHeader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataSourceMetadataUtils {

    /**
     * Group numbers follow the order of the opening parentheses in PATTERN; editing the pattern
     * means renumbering these.
     */
    private static final int GROUP_WHOLE_NAME = 0;
    private static final int GROUP_EXPRESSION = 1;
    private static final int GROUP_DISPLAY_TEXT = 2;
    private static final int GROUP_TYPE = 3;
    private static final int GROUP_TAIL = 4;
    private static final int GROUP_EXTRA_DISPLAY_TEXT = 5;

    private final static Pattern PATTERN;

    static {
        // Group 1 is the whole brace block with its braces, 2 the text before an optional colon, 3
        // the text after it, 4 everything after the block, and 5 the text inside the last brackets
        // of that tail. For example "{_:lat}Latitude" gives group 2 "_", group 3 "lat" and group 4
        // "Latitude".
        PATTERN = Pattern.compile("(\\{(.*?)(?::(.*?))?\\})?(.*?(?:\\[(.*)\\].*)?)");
    }

    public static DataSourceHeader.Metadata parseMetadata(String text) {
        if (text == null) {
            // Metadata is null.
            return null;
        }
        DataSourceHeader.Type type = null;
        String expression = null;
        String displayText = null;
        // Extract metadata information.
        Matcher matcher = PATTERN.matcher(text);
        // '.' does not match line breaks, so text containing one fails to match and yields a
        // Metadata with all fields null.
        if (matcher.matches()) {
            // The expression keeps its braces, for example "{_:lat}"; it is null when the text has
            // no brace block.
            expression = extractExpression(matcher);
            displayText = extractDisplayText(matcher);
            type = parseType(matcher);
        }
        DataSourceHeader.Metadata metadata = new DataSourceHeader.Metadata(expression, displayText);
        metadata.setType(type);
        return metadata;
    }

    private static String extractExpression(Matcher matcher) {
        return matcher.group(GROUP_EXPRESSION);
    }

    private static String extractDisplayText(Matcher matcher) {
        String displayText = matcher.group(GROUP_DISPLAY_TEXT);
        // No brace block: the whole text is used as is, so "Name" gives "Name".
        if (displayText == null) {
            // There is no optional expression called 'displayText'.
            displayText = matcher.group(GROUP_WHOLE_NAME);
        } else {
            // Other brace text is used as is: "{Name}" gives "Name". With "*", "{*}Head [Shown]"
            // gives "Shown", or null when the tail has no brackets.
            if (displayText.equals("")) {
                // Expression is empty, so we set display text to null.
                displayText = null;
            } else if (displayText.equals("_")) {
                // We extract all text after the closing brace.
                String tail = matcher.group(GROUP_TAIL);
                // For example "{_:lat}Latitude" gives "Latitude", while "{_:lat}" alone gives
                // null.
                if (!LangUtils.isEmpty(tail)) {
                    displayText = tail;
                } else {
                    // Tail is empty, so we set display text to null.
                    displayText = null;
                }
            } else if (displayText.equals("*")) {
                // We extract all inner text in brackets.
                displayText = matcher.group(GROUP_EXTRA_DISPLAY_TEXT);
            }
        }
        return displayText;
    }

    private static DataSourceHeader.Type parseType(Matcher matcher) {
        DataSourceHeader.Type type = null;
        // The type is the text after the colon inside the braces; without a colon there is no
        // type.
        String typeData = matcher.group(GROUP_TYPE);
        if (typeData == null) {
            return null;
        }
        // The pipe is escaped because split takes a regex; "dr|text|5" splits into three parts.
        String[] dataParts = typeData.split("\\|");
        String typeTitle = dataParts[0];
        // Titles match case-insensitively, and titles not listed below leave the type null.
        typeTitle = typeTitle.toLowerCase();
        switch (typeTitle) {
            case "lat":
                type = new DataSourceHeader.Latitude();
                break;
            case "lon":
                type = new DataSourceHeader.Longitude();
                break;
            case "title":
                type = new DataSourceHeader.Title();
                break;
            case "desc":
                type = new DataSourceHeader.Description();
                break;
            case "dr":
                // "dr" needs a second part: "dr|text|5" gives DataRecord("text", "5"), while
                // "dr|text" gives a null argument.
                String dataType = dataParts[1];
                String dataArgument = dataParts.length >= 3
                        ? dataParts[2]
                        : null;
                type = new DataSourceHeader.DataRecord(dataType, dataArgument);
                break;
        }
        return type;
    }

}
