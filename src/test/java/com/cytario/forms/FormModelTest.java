/*
 * Loads a form definition from inline JSON with Gson, wraps it in a DataRecordWrapper and checks
 * how answers drive the rest of the record: required-field validation, a calculated sum, a trigger
 * that hides a question, a repeat section with a summing footer, path lookup, upload
 * serialization, date storage, record-name tokens, a regex router and attachment answers. The q
 * helper builds the JSON for one question, and FORM is the full two-section form. The load helper
 * keeps only the start of FORM up to its first questions array, so each later test gets a
 * one-section form holding just the questions it passes. Constants.init runs before every parse.
 */
package com.cytario.forms;

import static org.junit.Assert.*;

import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.form.DateTimeAnswerProvider;
import com.cytario.prontoforms.api.models.formdefinitions.FormModel;
import com.cytario.prontoforms.utils.JsonUtils;
import com.cytario.prontoforms.ui.form.FormPath;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FormModelTest {

    /**
     * Builds the JSON for one question whose identifier is id, whose label is id in upper case and
     * whose text is "Q " plus id, never required; for example q("q2", "Integer", "smalltextbox",
     * "") gives an integer text box labelled Q2. The extra text lands inside controlConfiguration
     * right after the type, so it must begin with a comma.
     */
    static String q(String id, String dt, String ct, String extra) {
        return "{\"identifier\":\"" + id + "\",\"question\":{\"identifier\":\"" + id + "\",\"label\":\"" + id.toUpperCase()
                + "\",\"questionText\":\"Q " + id + "\",\"required\":false,\"dataConfiguration\":{\"type\":\"" + dt
                + "\"},\"controlConfiguration\":{\"type\":\"" + ct + "\"" + extra + "}}}";
    }

    /**
     * One view with one page p1 and two sections. s1 is a Flow section with the required free-text
     * q1, the integers q2 and q3, and the calculation q4, whose elements list q2, then q3, then
     * the + operation. s2 is a Repeat section whose rows hold rq1 and whose footer question f1
     * sums rq1. The first trigger hides q2 when q1 equals hide; the second has no conditions and
     * shows q2.
     */
    static final String FORM = "{\"identifier\":\"iter-1\",\"formIdentifier\":\"form-1\",\"name\":\"Demo\",\"maxDrSizeInKb\":\"10240\","
            + "\"indexPageEnabled\":false,\"clearSkippedPageValues\":false,\"deleteAttachmentsAfterSubmit\":false,"
            + "\"views\":[{\"identifier\":\"v1\",\"pages\":[{\"identifier\":\"p1\",\"page\":{\"identifier\":\"p1\",\"name\":\"Page 1\",\"label\":\"P1\",\"alwaysSubmit\":false,"
            + "\"sections\":[{\"identifier\":\"s1\",\"section\":{\"identifier\":\"s1\",\"name\":\"S1\",\"label\":\"S1\",\"type\":\"Flow\",\"showHeader\":true,\"questions\":["
            + "{\"identifier\":\"q1\",\"question\":{\"identifier\":\"q1\",\"label\":\"NAME\",\"questionText\":\"Your name?\",\"required\":true,\"dataConfiguration\":{\"type\":\"FreeText\"},\"controlConfiguration\":{\"type\":\"smalltextbox\"}}},"
            + q("q2", "Integer", "smalltextbox", "") + "," + q("q3", "Integer", "smalltextbox", "") + ","
            + q("q4", "Integer", "calculation", ",\"calculationElements\":[{\"elementType\":\"Question\",\"questionId\":\"q2\",\"unaryMinus\":false},{\"elementType\":\"Question\",\"questionId\":\"q3\",\"unaryMinus\":false},{\"elementType\":\"Operation\",\"operation\":\"+\"}]")
            + "]}},"
            + "{\"identifier\":\"s2\",\"section\":{\"identifier\":\"s2\",\"name\":\"S2\",\"label\":\"Items\",\"type\":\"Repeat\",\"showHeader\":true,\"canAdd\":true,\"canEdit\":true,\"canDelete\":true,"
            + "\"pages\":[{\"identifier\":\"rp1\",\"page\":{\"identifier\":\"rp1\",\"name\":\"R\",\"label\":\"R\",\"alwaysSubmit\":false,\"sections\":[{\"identifier\":\"rs1\",\"section\":{\"identifier\":\"rs1\",\"name\":\"RS\",\"label\":\"RS\",\"type\":\"Flow\",\"questions\":["
            + q("rq1", "Integer", "smalltextbox", "") + "]}}]}}],"
            + "\"layout\":{\"type\":\"Table\",\"columns\":[{\"minWidth\":100,\"type\":\"Cell\",\"cell\":{\"dataSource\":\"QuestionReference\",\"dataQuestion\":\"rq1\"}}]},"
            + "\"footer\":{\"questions\":[" + q("f1", "Integer", "aggregation", ",\"aggregationType\":\"Sum\",\"targetQuestionId\":\"rq1\"") + "]}}}"
            + "]}}]}],"
            + "\"triggers\":[{\"conditions\":[{\"rulesContainer\":{\"join\":\"And\",\"rules\":[{\"type\":\"Condition\",\"questionId\":\"q1\",\"operator\":\"Equals\",\"value\":{\"source\":\"Value\",\"data\":\"hide\"}}]},"
            + "\"actions\":[{\"type\":\"SetQuestionNotVisible\",\"questionId\":\"q2\"}]},"
            + "{\"actions\":[{\"type\":\"SetQuestionVisible\",\"questionId\":\"q2\"}]}]}],"
            + "\"exceptions\":[],\"tags\":[]}";

    @Test
    public void formLoadsAndWorks() throws Exception {
        Constants.init(RuntimeEnvironment.getApplication());
        FormModel model = JsonUtils.fromJson(JsonParser.parseString(FORM), FormModel.class);
        DataRecordWrapper dr = new DataRecordWrapper(model, null, "user-1");
        QuestionWrapper q1 = dr.findQuestion("q1");
        // q1 is required and still empty, so validate returns an error rather than null.
        assertNotNull(q1.validate());
        q1.setAnswer("Alice", null);
        assertNull(q1.validate());
        dr.findQuestion("q2").setAnswer("2", null);
        dr.findQuestion("q3").setAnswer("40", null);
        // q4 adds q2 and q3: 2 + 40 gives 42, returned as text.
        assertEquals("42", dr.findQuestion("q4").getAnswer());
        assertFalse(dr.findQuestion("q2").isHidden());
        // Setting q1 to hide meets the first trigger's condition; any other value leaves only the
        // unconditional trigger, which shows q2 again.
        q1.setAnswer("hide", null);
        assertTrue(dr.findQuestion("q2").isHidden());
        q1.setAnswer("show", null);
        assertFalse(dr.findQuestion("q2").isHidden());

        // s2 is the second section of the only page and comes back as a RepeatSectionWrapper
        // because its type is Repeat.
        RepeatSectionWrapper rs = (RepeatSectionWrapper) dr.getPages().get(0).getSection("s2");
        RowWrapper r1 = rs.addNewRow(true, true, "row-1", null);
        r1.getQuestion("rq1").setAnswer("5", null);
        RowWrapper r2 = rs.addNewRow(true, true, "row-2", null);
        r2.getQuestion("rq1").setAnswer("7", null);
        // The footer's Sum aggregation over rq1 adds the two rows: 5 + 7 gives 12.
        assertEquals("12", rs.getFooter().getQuestion("f1").getAnswer());
        assertTrue(rs.containsRow("row-2"));
        // A path to row-2 built from the section's own path resolves to the section wrapper
        // itself, not to a row object.
        FormPath rowPath = rs.getPath().builder().row("row-2").build();
        assertSame(rs, dr.findSectionWrapper(rowPath));

        DataRecord record = dr.createDataRecord(DataRecordMetadata.DataRecordFormat.UPLOAD);
        String json = record.toUploadString("user-1", true);
        // q1's last answer, show, and the row identifier both appear in the upload JSON.
        assertTrue(json.contains("\"show\""));
        assertTrue(json.contains("row-2"));
    }

    /**
     * Cuts FORM just after the first questions array opens; the 13 added to indexOf is the length
     * of the quoted key, its colon and its bracket. The appended tail closes that array, section
     * s1, the sections list, page p1, the pages list, the view and the views list. The repeat
     * section s2 and the triggers are therefore gone.
     */
    static DataRecordWrapper load(String questions) throws Exception {
        Constants.init(RuntimeEnvironment.getApplication());
        String form = FORM.substring(0, FORM.indexOf("\"questions\":[") + 13) + questions + "]}}]}}]}],\"exceptions\":[],\"tags\":[]}";
        return new DataRecordWrapper(JsonUtils.fromJson(JsonParser.parseString(form), FormModel.class), null, "user-1");
    }

    @Test
    public void dateAnsweredInTheAfternoonIsStoredAtMidnight() throws Exception {
        DataRecordWrapper dr = load(q("d1", "Date", "datepicker", ""));
        Calendar afternoon = Calendar.getInstance();
        // Only the hour and minute change, so the date stays today's; 15:30 must come back as hour
        // 0 of the same day.
        afternoon.set(Calendar.HOUR_OF_DAY, 15);
        afternoon.set(Calendar.MINUTE, 30);
        ((DateTimeAnswerProvider) dr.findQuestion("d1").getAnswerProvider()).setDate(afternoon.getTime(), null);
        Calendar stored = Calendar.getInstance();
        stored.setTime(((DateTimeAnswerProvider) dr.findQuestion("d1").getAnswerProvider()).getDate());
        assertEquals(0, stored.get(Calendar.HOUR_OF_DAY));
        assertEquals(afternoon.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void recordNameTimeTokenTakesTwelveHourPattern() throws Exception {
        DataRecordWrapper dr = load(q("q1", "FreeText", "smalltextbox", ""));
        // The %t token with the bracketed pattern hh a formats the record's last-modified time, so
        // 15:30 yields "03 PM" in the US locale the expected value uses.
        String name = DataRecordNameResolver.resolveExpression(RuntimeEnvironment.getApplication(), dr, null, "At %t[hh a]", false);
        assertEquals("At " + new SimpleDateFormat("hh a", Locale.US).format(dr.getLastModified()), name);
    }

    @Test
    public void regexRouterWithStaticItemFillsTargets() throws Exception {
        // r1's router applies the regex to its own answer. For abc-42 the pattern captures abc and
        // 42, the first mapping copies group 2 into t1, and the Static mapping writes fixed into
        // t2 whatever was matched.
        DataRecordWrapper dr = load("{\"identifier\":\"r1\",\"question\":{\"identifier\":\"r1\",\"label\":\"R1\",\"questionText\":\"Code\",\"required\":false,"
                + "\"dataConfiguration\":{\"type\":\"Router\",\"mapping\":{\"inputData\":\"Regex\",\"groups\":[{\"regex\":\"([a-z]+)-([0-9]+)\",\"mappings\":["
                + "{\"questionId\":\"t1\",\"groupNumber\":2},{\"type\":\"Static\",\"questionId\":\"t2\",\"value\":\"fixed\"}]}]}},"
                + "\"controlConfiguration\":{\"type\":\"smalltextbox\"}}},"
                + q("t1", "FreeText", "smalltextbox", "") + "," + q("t2", "FreeText", "smalltextbox", ""));
        dr.findQuestion("r1").setAnswer("abc-42", null);
        assertEquals("42", dr.findQuestion("t1").getAnswer());
        assertEquals("fixed", dr.findQuestion("t2").getAnswer());
    }

    @Test
    public void attachmentAnswerReplacesTheAttachments() throws Exception {
        QuestionWrapper file = load(q("a1", "FreeText", "fileupload", "")).findQuestion("a1");
        file.setAnswer("a.txt", null);
        // The second, comma-separated answer replaces the first instead of adding to it, so a.txt
        // appears once.
        file.setAnswer("a.txt,b.txt", null);
        assertEquals("a.txt,b.txt", file.getAnswer());
    }
}
