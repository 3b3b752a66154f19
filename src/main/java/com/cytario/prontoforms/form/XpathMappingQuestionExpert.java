package com.cytario.prontoforms.form;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormLoadException;
import com.cytario.forms.PageWrapper;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.RepeatSectionWrapper;
import com.cytario.forms.RowWrapper;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.prontoforms.api.models.formdefinitions.XpathMapping;
import com.cytario.prontoforms.api.models.formdefinitions.XpathMappingItem;
import com.cytario.prontoforms.api.models.formdefinitions.XpathMappingRepeatItem;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.event.Level;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Maps XML from this question's answer onto other questions through XPath, with an optional XSLT
 * applied first, and gathers row data for repeat sections.
 */
public class XpathMappingQuestionExpert extends RouterQuestionExpert<XpathMapping> {
    /**
     * Indexed in parallel with the mapping group's mappings; an entry stays null for a static
     * item, which is never evaluated.
     */
    private XPathExpression[] mXPathExpressions;
    /**
     * Indexed in parallel with the mapping group's repeats; stays null when there are no repeats,
     * which is how later methods skip repeat handling.
     */
    private XPathExpression[] mXPathRepeatExpressions;
    private Transformer mXsltTransformer;
    private DocumentBuilder mDocumentBuilder;
    /**
     * Keyed by section id, one map of question id to answer per row; filled by
     * extractRepeatAnswers and read by createRepeatRows.
     */
    private Map<String, List<Map<String, String>>> mRepeatAnswerData = new HashMap<>();

    /**
     * Creates the expert and compiles the XSLT and XPath expressions of the mapping
     */
    public XpathMappingQuestionExpert(DataRecordWrapper dataRecordWrapper, QuestionWrapper question,
                                      XpathMapping mapping) throws FormLoadException, QuestionNotFoundException {
        super(dataRecordWrapper, question, mapping);

        // Create a transformer for the XSLT if needed
        final TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // Restrictions must be set on the factory before the transformer is created, or they do
        // not apply to the compiled stylesheet.
        disableExternalAccess(transformerFactory);
        if (!LangUtils.isEmpty(mMapping.getXslt())) {
            final InputSource inputSource = new InputSource(new StringReader(mMapping.getXslt()));
            final SAXSource transformSource = new SAXSource(inputSource);
            try {
                mXsltTransformer = transformerFactory.newTransformer(transformSource);
            } catch (TransformerConfigurationException e) {
                throw new FormLoadException(String.format(
                        "Cannot configure XSLT for router mapping in question '%s'", getQuestion().getLabel()), e);
            }
        }

        // Validate & compile all the XPath expressions
        final XPathFactory xPathfactory = XPathFactory.newInstance();
        List<XpathMappingItem> mappings = mMapping.getMappingGroup().getMappings();
        mXPathExpressions = new XPathExpression[mappings.size()];
        XpathMappingItem item;
        for (int i = 0; i < mappings.size(); i++) {
            item = mappings.get(i);
            if (LangUtils.isEmpty(item.getQuestionId())) {
                throw new FormLoadException(String.format(
                        "Invalid questionId in XPath mapping in question '%s'",
                        getQuestion().getLabel()));
            }

            // Static items carry a fixed value, so they get no compiled expression and are not
            // registered as referenced questions.
            if (!QuestionWrapper.isStaticMappingItem(item)) {
                mXPathExpressions[i] = createXPathExpression(item.getXpath(), xPathfactory);
                onReferenceQuestion(item.getQuestionId());
            }
        }

        // Validate & compile all the repeat XPath expressions
        List<XpathMappingRepeatItem> repeatItems = mMapping.getMappingGroup().getRepeats();
        if (repeatItems != null && !repeatItems.isEmpty()) {
            mXPathRepeatExpressions = new XPathExpression[repeatItems.size()];
            XpathMappingRepeatItem repeatItem;
            for (int i = 0; i < repeatItems.size(); i++) {
                repeatItem = repeatItems.get(i);
                // Only the children XPath is compiled here; the per-row mappings of a repeat are
                // compiled each time rows are extracted.
                mXPathRepeatExpressions[i] = createXPathExpression(repeatItem.getChildrenXpath(), xPathfactory);
            }
        }
    }

    /**
     * Turns off access to external DTDs and stylesheets where the transformer supports it
     */
    private static void disableExternalAccess(TransformerFactory transformerFactory) {
        String[] attributes = {
                XMLConstants.ACCESS_EXTERNAL_DTD,
                XMLConstants.ACCESS_EXTERNAL_STYLESHEET
        };
        for (String attribute : attributes) {
            try {
                // An empty string allows no protocol, so no external DTD or stylesheet can be
                // fetched.
                transformerFactory.setAttribute(attribute, "");
            } catch (IllegalArgumentException e) {
                // Attribute not supported by this transformer, keep its default
            }
        }
    }

    /**
     * Helper method to create an XPath expression for the given source
     */
    private XPathExpression createXPathExpression(String source, XPathFactory xPathfactory)
            throws FormLoadException {
        final XPath xPath = xPathfactory.newXPath();
        try {
            return xPath.compile(source);
        } catch (XPathExpressionException e) {
            throw new FormLoadException(String.format(
                    "Invalid XPath expression '%s' in question '%s'",
                    source, getQuestion().getLabel()), e);
        }
    }

    /**
     * Add all the new rows to any repeat sections
     */
    @Override
    void createRepeatRows() {
        try {
            // Do we have any repeat XPaths?
            if (mXPathRepeatExpressions != null) {
                // Each entry becomes new rows in the section with that id; the cast fails if the
                // id names a section that is not a repeat section.
                for (Map.Entry<String, List<Map<String, String>>> rdataEntry : mRepeatAnswerData.entrySet()) {
                    RepeatSectionWrapper sectionWrapper = (RepeatSectionWrapper) getQuestion().getPagesContainer()
                            .getSection(rdataEntry.getKey());
                    List<Map<String, String>> repeatData = rdataEntry.getValue();
                    if (repeatData == null) {
                        continue;
                    }

                    // Add all the new rows
                    LogUtils.log(XpathMappingQuestionExpert.class, Level.INFO, "Adding " + repeatData.size() + " new rows");
                    for (Map<String, String> rowData : repeatData) {
                        RowWrapper rw = sectionWrapper.addNewRow(true, true,
                                LangUtils.generateUniqueId(), AnswerProvider.AnswerOrigin.EXPERT);

                        // Add answers to row
                        for (Map.Entry<String, String> answers : rowData.entrySet()) {
                            // An answer goes to the first page of the row holding that question
                            // id; ids found on no page are dropped.
                            for (PageWrapper pageWrapper : rw.getPages()) {
                                QuestionWrapper questionWrapper = pageWrapper.getQuestion(answers.getKey());
                                if (questionWrapper != null) {
                                    LogUtils.log(XpathMappingQuestionExpert.class, Level.INFO, "Setting Xpath repeat rows answer");
                                    questionWrapper.setAnswer(answers.getValue(), null);
                                    pageWrapper.setViewed(true, new Date());
                                    break;
                                }
                            }
                        }

                        // Validate the row
                        rw.validateAndNotify();
                    }
                }
            }
        } catch (FormLoadException|QuestionNotFoundException e) {
            // Errors are logged and end row creation, so rows added before the failure stay.
            LogUtils.log(RouterQuestionExpert.class, Level.WARN, String.format(
                    "Error while generating Xpath repeat rows in question '%s'", getQuestion().getLabel()), e);
        }
    }

    /**
     * Extracts the answers for the mapped questions from the XML of this question
     */
    @Override
    protected Map<String, String> extractAnswers() {

        // Create a map to contain all the XPath answers
        Map<String, String> xpathResults = new HashMap<String, String>();

        // Reset the document builder from last time
        if (mDocumentBuilder == null) {
            try {
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                disableExternalEntities(documentBuilderFactory);
                mDocumentBuilder = documentBuilderFactory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                LogUtils.log(XpathMappingQuestionExpert.class, Level.WARN, String.format(
                        "Error creating document builder in question '%s'", getQuestion().getLabel()), e);
                return xpathResults;
            }
        } else {
            // The builder is reused between calls, so its state is reset before each parse.
            mDocumentBuilder.reset();
        }

        // What input XML should we use? It varies depending on the question type and
        // the existence of any XSLT
        String xmlInput;
        // With no XSLT the answer text must already be XML; with an XSLT the source can also be a
        // file upload attachment.
        if (mXsltTransformer == null) {

            // Use the answer itself
            String answer = readQuestionAnswer();

            // No answer - nothing to process
            if (LangUtils.isEmpty(answer)) {
                return xpathResults;
            }
            xmlInput = answer;

        } else {

            // Transform the answer XML with the configured XSLT to get the XML for
            // XPath expressions
            final Source source = getSource();
            if (source == null) {
                return xpathResults;
            }

            // Apply the transform
            StringWriter sw = new StringWriter();
            StreamResult streamResult = new StreamResult(sw);
            try {
                mXsltTransformer.transform(source, streamResult);
            } catch (TransformerException e) {
                LogUtils.log(XpathMappingQuestionExpert.class, Level.WARN, String.format(
                        "Error transforming answer XML in question '%s'",
                        getQuestion().getLabel()), e);
                return xpathResults;
            }

            // Get the result of the transform
            xmlInput = sw.toString();
        }

        // Create a document from the input
        Document xmlDocument;
        try {
            xmlDocument = mDocumentBuilder.parse(new InputSource(new StringReader(xmlInput)));
        } catch (SAXException | IOException e) {
            LogUtils.log(XpathMappingQuestionExpert.class, Level.WARN, String.format(
                    "Error creating document from XML in question '%s'", getQuestion().getLabel()), e);
            return xpathResults;
        }

        // Run each expression against the XML and return the results
        List<XpathMappingItem> mappings = mMapping.getMappingGroup().getMappings();
        XpathMappingItem item;
        for (int i = 0; i < mappings.size(); i++) {
            item = mappings.get(i);

            // Is the value set.
            if (QuestionWrapper.isStaticMappingItem(item)) {
                xpathResults.put(item.getQuestionId(), item.getValue());

            } else {

                // Evaluate the XPath & add it to the result set
                // The value is expected to be a node
                try {
                    // Only the first matching node is used, and only its text content. If nothing
                    // matches, the result is null and the mapping is skipped.
                    Node result = (Node) mXPathExpressions[i].evaluate(xmlDocument, XPathConstants.NODE);
                    if (result != null) {
                        xpathResults.put(item.getQuestionId(), result.getTextContent());
                    }

                } catch (XPathExpressionException e) {
                    LogUtils.log(XpathMappingQuestionExpert.class, Level.WARN, String.format(
                            "Error evaluating XPath mapping with index '%s' question '%s'",
                            i, getQuestion().getLabel()), e);
                }
            }
        }
        // Extract any answers to be added to repeat rows
        extractRepeatAnswers(xmlDocument);
        return xpathResults;
    }

    /**
     * Turns off the resolution of external entities and DTDs where the parser supports it
     */
    private static void disableExternalEntities(DocumentBuilderFactory documentBuilderFactory) {
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (String feature : features) {
            try {
                // Turning these features off stops the parser from fetching external entities or a
                // DTD named in the answer XML.
                documentBuilderFactory.setFeature(feature, false);
            } catch (ParserConfigurationException e) {
                // Feature not supported by this parser, keep its default
            }
        }
    }

    /**
     * Helper method to extract data for repeat rows
     *
     * @param xmlDocument The source document
     */
    private void extractRepeatAnswers(Document xmlDocument) {

        // Clear previous data
        mRepeatAnswerData.clear();

        // Do we have any repeat XPaths?
        if (mXPathRepeatExpressions != null) {
            List<XpathMappingRepeatItem> repeatItems = mMapping.getMappingGroup().getRepeats();
            for (int i = 0; i < repeatItems.size(); i++) {
                XpathMappingRepeatItem repeatItem = repeatItems.get(i);
                // Several repeat items can name the same section; their rows are then appended to
                // one list.
                List<Map<String, String>> rdata = mRepeatAnswerData.get(repeatItem.getSectionId());
                if (rdata == null) {
                    rdata = new ArrayList<Map<String, String>>();
                    mRepeatAnswerData.put(repeatItem.getSectionId(), rdata);
                }

                // Loop through the repeat set and extract all the data
                NodeList nl = null;
                List<XpathMappingItem> mappings = repeatItem.getMappingGroup().getMappings();
                XPathFactory xPathFactory = null;
                try {
                    nl = (NodeList) mXPathRepeatExpressions[i].evaluate(xmlDocument, XPathConstants.NODESET);
                } catch (XPathExpressionException e) {
                    LogUtils.log(XpathMappingQuestionExpert.class, Level.WARN, String.format(
                            "Error evaluating XPath mapping repeat with index '%s' in question '%s'",
                            i, getQuestion().getLabel()), e);
                }

                // Were we able to evaluate the XPath against the XML document
                if (nl != null) {
                    for (int ri = 0; ri < nl.getLength(); ri++) {

                        // Loop through all the mappings for this row and extract their values
                        Node node = nl.item(ri);
                        // Only element nodes become rows, so text or attribute matches from the
                        // children XPath are skipped.
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Map<String, String> rowValues = new HashMap<>();
                            rdata.add(rowValues);

                            // Now we have a node for this row, extract all the mappings
                            for (int mi = 0; mi < mappings.size(); mi++) {
                                XpathMappingItem mappingItem = mappings.get(mi);

                                // Is the value set.
                                if (QuestionWrapper.isStaticMappingItem(mappingItem)) {
                                    rowValues.put(mappingItem.getQuestionId(),
                                            mappingItem.getValue());

                                } else {

                                    // Evaluate the XPath & add it to the result set for the row
                                    // The value is evaluated as a string
                                    try {
                                        if (xPathFactory == null) {
                                            xPathFactory = XPathFactory.newInstance();
                                        }
                                        XPath xPath = xPathFactory.newXPath();
                                        // Evaluated relative to the row node, so a relative path
                                        // such as "name" reads from that row only.
                                        XPathExpression expr =  xPath.compile(mappingItem.getXpath());
                                        String value = (String) expr.evaluate(node, XPathConstants.STRING);
                                        rowValues.put(mappingItem.getQuestionId(), value);
                                    } catch (XPathExpressionException e) {
                                        // A bad row XPath leaves that question out of the row; the
                                        // row itself is still added.
                                        LogUtils.log(XpathMappingQuestionExpert.class, Level.ERROR, String.format(
                                                "Invalid XPath expression '%s' in question '%s'",
                                                mappingItem.getXpath(), getQuestion().getLabel()), e);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * @return A source object for the XML attachment
     */
    private Source getSource() {
        QuestionWrapper question = getQuestion();
        // A file upload supplies the XML through its first attachment; other types use the answer
        // text.
        if (QuestionType.FILEUPLOAD.isType(question.getType())) {
            AttachmentAnswerProvider attachmentAnswerProvider =
                    (AttachmentAnswerProvider) question.getAnswerProvider();

            // Make sure the attachment exists
            InputStream inputStream = attachmentAnswerProvider.getInputStream(0);
            if (inputStream != null) {
                return new StreamSource(inputStream);
            }
        } else {

            // Use the answer itself
            String answer = readQuestionAnswer();
            if (!LangUtils.isEmpty(answer)) {
                return new StreamSource(new StringReader(answer));
            }
        }
        // Null means there is no XML to transform, and the caller then returns no answers.
        return null;
    }
}
