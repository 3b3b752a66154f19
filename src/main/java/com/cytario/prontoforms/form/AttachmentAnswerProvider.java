/*
 * Holds a question's answer as an ordered list of file attachments and converts it to and from a
 * comma-joined path string, QuestionAnswer records and file content streams. The attachments list,
 * the pending capture path and the selection index are shared state. Mutators such as
 * addOrUpdateAttachment, addAttachments and removeAttachment change the list, then stamp the
 * modification time and notify listeners. fromQuestionAnswer rebuilds the list and restores
 * per-file metadata from the Android device-side state that toQuestionAnswer writes. Router
 * questions exchange plain filename strings instead of attachment objects in both directions.
 */
package com.cytario.prontoforms.form;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.cytario.forms.Attachment;
import com.cytario.forms.FormLoadException;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.EncryptionManager;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.api.models.datarecords.AnswerMetadata;
import com.cytario.prontoforms.api.models.datarecords.AttachmentAnswer;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer.AndroidDeviceSideState;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer.AttachmentMetadata;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.ValidationError.ValidationErrorType;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.JsonUtils;
import com.cytario.prontoforms.utils.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.slf4j.event.Level;

public class AttachmentAnswerProvider extends AnswerProvider {
    /**
     * Message of the validation error reported when an ignored question still holds attachments.
     */
    private static final String ERROR_IGNORED_ATTACHMENT = "ignored attachment";

    /**
     * Insertion-ordered attachments; positions here are the indexes that getInputStream and
     * readContents take.
     */
    private final List<Attachment> attachments = new ArrayList<Attachment>();
    /**
     * Original path of a capture not yet in the list; it is saved as device-side metadata with a
     * null filename so it survives a save and reload.
     */
    private String pendingAttachmentPath;
    /**
     * Stored as the first visible image position; additions set it to the new list size, so adding
     * a third attachment makes it 3.
     */
    private int selection;

    public AttachmentAnswerProvider(QuestionWrapper questionWrapper) {
        super(questionWrapper);
    }

    @Override
    public String getAnswer() {
        // Paths joined with commas, e.g. attachments with paths a.jpg and b.jpg give a.jpg,b.jpg,
        // which setAnswer splits back apart.
        return StringUtil.join(attachments, ",", Attachment::getPath);
    }

    @Override
    public void setAnswer(String answer, AnswerOrigin answerOrigin) {
        // Returns early when isNewAnswer reports that this answer and origin bring nothing new.
        if (!isNewAnswer(answer, answerOrigin)) {
            return;
        }
        if (answer != null) {
            // A non-null answer replaces the attachment list (without deleting files), and it does
            // not notify listeners or update the modification time. Each path gets a freshly
            // generated identifier.
            this.attachments.clear();
            // For example, "a.jpg,b.jpg" yields two attachments, in that order.
            String[] fileNames = TextUtils.split(answer, ",");
            for (String fileName : fileNames) {
                Attachment attachment = new Attachment(fileName, LangUtils.generateUniqueId());
                this.attachments.add(attachment);
            }
        } else {
            // A null answer deletes every attachment file and, unlike the non-null branch, stamps
            // the modification time and notifies listeners with the origin.
            LogUtils.log(AttachmentAnswerProvider.class, Level.INFO, "Clearing all attachments");
            clearAttachments();
            updateLastModified(answerOrigin);
            notifyAnswerChanged(answerOrigin);
        }
    }



    @Override
    public boolean isAnswered() {
        return !attachments.isEmpty();
    }

    @Override
    public QuestionAnswer toUploadQuestionAnswer() {
        // Router questions upload bare filenames rather than attachment objects; fromRouterAnswers
        // reads such strings back.
        if (QuestionDataType.ROUTER.isType(question.getDataType())){
            List<String> answerStrings = new ArrayList<String>(attachments.size());
            for (Attachment attachment : attachments) {
                answerStrings.add(attachment.getFilename());
            }
            return createQuestionAnswer(answerStrings);
        }
        return toQuestionAnswer();
    }

    @Override
    public QuestionAnswer toQuestionAnswer() {
        // Each attachment becomes an AttachmentAnswer carrying its path, identifier, content type
        // and any in-memory data.
        List<AttachmentAnswer> answerStrings = new ArrayList<AttachmentAnswer>();
        for (Attachment attachment : attachments) {
            AttachmentAnswer attachmentAnswer = new AttachmentAnswer();
            attachmentAnswer.setFilename(attachment.getPath());
            attachmentAnswer.setIdentifier(attachment.getIdentifier());
            attachmentAnswer.setContentType(attachment.getContentType());
            attachmentAnswer.setData(attachment.getData());
            answerStrings.add(attachmentAnswer);
        }
        QuestionAnswer questionAnswer = createQuestionAnswer(answerStrings);

        // Only attachments with an original path get metadata, keyed by current path so
        // fromQuestionAnswer can match them back.
        List<AttachmentMetadata> attachmentMetadata = new ArrayList<AttachmentMetadata>();
        for (Attachment attachment : attachments) {
            if (!TextUtils.isEmpty(attachment.getOriginalPath())){
                attachmentMetadata.add(new AttachmentMetadata(attachment.getPath(), attachment.getOriginalPath(), attachment.getTotalTime()));
            }
        }
        // The pending capture is stored with a null filename, which is how fromQuestionAnswer
        // tells it apart from real attachments.
        if (!TextUtils.isEmpty(pendingAttachmentPath)) {
            attachmentMetadata.add(new AttachmentMetadata(null, pendingAttachmentPath, null));
        }

        AndroidDeviceSideState state = null;

        // Reuses any device-side state createQuestionAnswer set and creates what is missing, so
        // the metadata and selection always have somewhere to go.
        QuestionAnswer.DeviceSideState dss = questionAnswer.getDeviceSideState();
        if (dss == null) {
            dss = new QuestionAnswer.DeviceSideState();
            questionAnswer.setDeviceSideState(dss);
            dss.setAndroid(new QuestionAnswer.AndroidDeviceSideState());
        }

        state = dss.getAndroid();
        if (state == null){
            state = new AndroidDeviceSideState();
            dss.setAndroid(state);
        }

        state.setAttachmentsMetadata(attachmentMetadata);
        state.setFirstVisibleImagePosition(selection);

        return questionAnswer;
    }

    @Override
    public void fromQuestionAnswer(QuestionAnswer questionAnswer) {
        // The base class reads the common fields before the attachment list is rebuilt.
        readQuestionAnswer(questionAnswer);
        List<AttachmentAnswer> answers;
        if (QuestionDataType.ROUTER.isType(question)) {
             answers = fromRouterAnswers(questionAnswer);
        }
        else {
            // Non-router records are expected to already hold AttachmentAnswer objects; this cast
            // is unchecked.
            answers = (List<AttachmentAnswer>) questionAnswer.getAnswers();
        }

        // Files are not deleted here; the list is only rebuilt from the record.
        attachments.clear();
        for (int i = 0; i < answers.size(); i++) {
            try {
                AttachmentAnswer attachmentAnswer = answers.get(i);
                Attachment attachment;
                // In-memory answers keep their data inside the attachment, while the others refer
                // only to a file path.
                if (attachmentAnswer.isInMemory()){
                    attachment = new Attachment(attachmentAnswer.getData(), attachmentAnswer.getFilename(), attachmentAnswer.getIdentifier());
                }
                else {
                    attachment = new Attachment(attachmentAnswer.getFilename(), attachmentAnswer.getIdentifier());
                }
                attachments.add(attachment);
            } catch (Exception e) {
                LogUtils.log(AttachmentAnswerProvider.class, Level.ERROR, "Failed to convert JSON answer", e);
                String message = question.isInMemory() ? "<Value is hidden>" : answers.toString();
                LogUtils.log(AttachmentAnswerProvider.class, Level.DEBUG, message);
                if (e instanceof FormLoadException) {
                    throw e;
                }
            }
        }

        QuestionAnswer.DeviceSideState dss = questionAnswer.getDeviceSideState();
        if (dss != null && dss.getAndroid() != null) {
            List<AttachmentMetadata> attachmentMetadata = dss.getAndroid().getAttachmentsMetadata();
            if (attachmentMetadata != null) {
                for (int i = 0; i < attachmentMetadata.size(); i++) {
                    AttachmentMetadata metadata = attachmentMetadata.get(i);
                    // An entry with no filename is the pending capture written by
                    // toQuestionAnswer; if there are several, the last one read wins.
                    if (TextUtils.isEmpty(metadata.getFilename())) {
                        pendingAttachmentPath = metadata.getFilenameOriginal();
                        continue;
                    }
                    // Matching is by path: metadata with no matching attachment is ignored, and
                    // every attachment sharing the path receives it.
                    for (Attachment attachment : attachments)
                        if (Objects.equals(attachment.getPath(), metadata.getFilename())) {
                            attachment.setOriginalPath(metadata.getFilenameOriginal());
                            attachment.setTotalTime(metadata.getAudioDuration());
                        }
                }
            }

            // When no position was stored, the current selection is kept.
            if (dss.getAndroid().getFirstVisibleImagePosition() != null){
                selection = dss.getAndroid().getFirstVisibleImagePosition();
            }
        }

        // Listeners are notified, but the modification time is left as loaded.
        notifyAnswerChanged();
    }

    /**
     * A router answer may be a JSON object describing the attachment or a bare path. A bare path
     * such as photo.jpg gets a newly generated identifier and a MIME type from
     * FileUtils.getMimeType.
     */
    private AttachmentAnswer convertToAttachmentAnswer(String answer){
        AttachmentAnswer attachmentAnswer = JsonUtils.fromJson(answer, JsonElement.class).isJsonObject() ?
                JsonUtils.fromJson(answer, AttachmentAnswer.class) : null;
        if (attachmentAnswer == null){
            attachmentAnswer = new AttachmentAnswer();
            attachmentAnswer.setFilename(answer);
            attachmentAnswer.setIdentifier(LangUtils.generateUniqueId());
            attachmentAnswer.setContentType(FileUtils.getMimeType(new File(answer)));
        }
        return attachmentAnswer;
    }

    private List<AttachmentAnswer> fromRouterAnswers(QuestionAnswer answer) {
        List<AttachmentAnswer> values = new ArrayList<AttachmentAnswer>();

        // A null answers list yields an empty result, so fromQuestionAnswer clears the
        // attachments.
        List<String> routerAnswers = (List<String>) answer.getAnswers();
        if (routerAnswers != null) {
            for (String a : routerAnswers) {
                values.add(convertToAttachmentAnswer(a));
            }
        }

        return values;
    }

    @Override
    List<AnswerMetadata> createAnswersMetadata() {
        // Yields one empty metadata entry per attachment so the count lines up with the answers,
        // or an empty list when unanswered.
        if (!isAnswered()){
            return Collections.emptyList();
        }
        List<AnswerMetadata> metadataList = new ArrayList<AnswerMetadata>(attachments.size());
        for (int i = 0; i < attachments.size(); i++) {
            metadataList.add(new AnswerMetadata());
        }
        return metadataList;
    }

    @Override
    public ValidationError getError() {
        // An ignored question must not carry attachments; having any is reported as an invalid
        // value before the base checks run.
        if (question.isIgnored() && isAnswered()){
            return new ValidationError(ERROR_IGNORED_ATTACHMENT, ValidationErrorType.INVALID_VALUE);
        }
        return super.getError();
    }

    @Override
    public boolean hasError() {
        // Mirrors getError so both agree on ignored questions that still have attachments.
        if (question.isIgnored() && isAnswered()){
            return true;
        }
        return super.hasError();
    }

    /**
     * Opens the attachment at the given position through EncryptionManager. It returns null when
     * the index is past the end or opening fails, so callers must check.
     */
    public InputStream getInputStream(int attachmentIndex) {
        try {
            if (attachments.size() > attachmentIndex) {
                Attachment attachment = attachments.get(attachmentIndex);
                return EncryptionManager.getInstance().createInputStream(attachment.getPath());
            }
        } catch (IOException e) {
            LogUtils.log(getClass(), Level.WARN,
                    String.format("Problem reading input stream for question: %s", question.getLabel()), e);
        }
        return null;
    }


    /**
     * Reads the whole attachment as text in the platform default charset and joins lines with no
     * separator, so "a\nb" becomes "ab". Returns null when there is no stream or a read fails; the
     * stream is closed in every case.
     */
    public String readContents(int attachmentIndex) {
        String result = null;
        InputStream inputStream = getInputStream(attachmentIndex);
        if (inputStream != null) {
            try {
                StringBuilder contents = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    contents.append(line);
                }
                result = contents.toString();
            } catch (IOException e) {
                LogUtils.log(getClass(), Level.WARN,
                        String.format("Problem reading file for question: %s", question.getLabel()), e);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        }
        return result;
    }

    /**
     * Notifies listeners without stamping the modification time.
     */
    public void setPendingAttachmentPath(String originalPath) {
        pendingAttachmentPath = originalPath;
        notifyAnswerChanged();
    }

    public String getPendingAttachmentPath() {
        return pendingAttachmentPath;
    }


    /**
     * Sums each attachment's size at the current photo compression, which is 0 for questions that
     * are not image questions.
     */
    public int getTotalSize() {
        int size = 0;
        for (Attachment path : attachments) {
            size += path.getSize(getPhotoCompression());
        }
        return size;
    }

    /**
     * Returns the live list, so changes made through it skip the modification stamp and
     * notifications.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Clears the list without deleting files, then adds the attachment as the only one, leaving
     * the selection at 1.
     */
    public void replaceAttachment(Attachment attachment){
        attachments.clear();
        addOrUpdateAttachment(attachment);
    }

    public void addOrUpdateAttachment(Attachment attachment) {
        // contains and indexOf rely on Attachment.equals. An equal attachment is swapped in at its
        // existing position and the selection is left alone.
        if (!attachments.contains(attachment)) {
            attachments.add(attachment);
            selection = attachments.size();
        } else {
            attachments.set(attachments.indexOf(attachment), attachment);
        }
        updateLastModified(null);
        notifyAnswerChanged();
    }



    /**
     * Attachments already present are skipped. The selection moves to the new size even if nothing
     * was added, and the stamp and notification happen once for the whole batch.
     */
    public void addAttachments(List<Attachment> attachments) {
        for (Attachment attachment : attachments) {
            if (!this.attachments.contains(attachment)) {
                this.attachments.add(attachment);
            }
        }
        selection = this.attachments.size();
        updateLastModified(null);
        notifyAnswerChanged();
    }

    /**
     * filepath must not be null; only the first attachment whose path matches it is removed.
     */
    public void removeAttachmentByFilepath(String filepath){
       Attachment attachment = null;
        for (Attachment att : attachments){
            if (filepath.equals(att.getPath())){
                attachment = att;
                break;
            }
        }
        if (attachment != null){
            removeAttachment(attachment);
        }
    }

    /**
     * The file is deleted before the attachment leaves the list. An attachment not in the list is
     * left untouched and no notification is sent.
     */
    public void removeAttachment(Attachment attachment) {
        if (attachments.contains(attachment)) {
            attachment.delete();
            attachments.remove(attachment);
            updateLastModified(null);
            notifyAnswerChanged();
        }
    }





    /**
     * Deletes each file and removes it through the iterator, which avoids a concurrent
     * modification error while looping.
     */
    private void clearAttachments() {
        Iterator<Attachment> iter = this.attachments.iterator();
        while (iter.hasNext()) {
            iter.next().delete();
            iter.remove();
        }
    }

    /**
     * Compares against original paths, not current ones, so it tells whether a source file is
     * already attached; path must not be null.
     */
    public boolean contains(String path) {
        for (Attachment attachment : attachments) {
            if (path.equals(attachment.getOriginalPath())) {
                return true;
            }
        }
        return false;
    }


    /**
     * User-set compression applies only to image questions; all others pass 0 to
     * Attachment.getSize.
     */
    public int getPhotoCompression(){
        if (QuestionDataType.IMAGE.isType(question.getDataType())){
            return UserSettings.getInstance().getPhotoCompression();
        }
        return 0;
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int selection) {
        // Only stores the value: there is no notification, and it is written out on the next
        // toQuestionAnswer.
        this.selection = selection;
    }
}
