/*
 * Holds an address inside a form as a slash-separated string such as
 * "/page=p/section=s/question=q". Nested levels repeat the page and section segments after a row
 * segment. The string is the single stored value: equality, hashing and parceling use only it.
 * Every constructor re-parses it with PATH_PATTERN into a list of entries, one per match. Builder
 * appends segments to a string, and getParent rebuilds a path from all entries but the last.
 */
package com.cytario.prontoforms.ui.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.cytario.prontoforms.common.utils.LangUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormPath implements Parcelable {

    /**
     * Group 1 is the page, 3 the section, 6 a plain question, 7 a row, 8 the literal footer and 10
     * a footer question. "/page=a/section=b/row=r/page=c/section=d/question=q" gives two entries:
     * (a, b, row r) and (c, d, question q).
     */
    private static final Pattern PATH_PATTERN = Pattern.compile("/page=([^/]+)(/section=([^/]+)(/(question=([^/]+)|row=([^/]+)|(footer)(/question=([^/]+))?))?)?");

    public static class Builder {
        /**
         * Segments are appended as given and in call order; nothing is checked until build parses
         * the result.
         */
        private StringBuilder mPath;

        public Builder() {
            mPath = new StringBuilder();
        }

        /**
         * Seeds the buffer with an existing path so builder() callers can extend it, e.g. add a
         * question below a section path.
         */
        private Builder(FormPath templatePath) {
            mPath = new StringBuilder();
            mPath.append(templatePath.getPath());
        }

        public Builder page(String pageId) {
            mPath.append("/page=").append(pageId);
            return this;
        }

        public Builder section(String sectionId) {
            mPath.append("/section=").append(sectionId);
            return this;
        }

        public Builder question(String questionId) {
            mPath.append("/question=").append(questionId);
            return this;
        }

        public Builder footer() {
            mPath.append("/footer");
            return this;
        }

        public Builder row(String rowId) {
            mPath.append("/row=").append(rowId);
            return this;
        }

        public FormPath build() {
            return new FormPath(mPath.toString());
        }

        /**
         * Writes one entry back in canonical order: page, then section, then either the row or the
         * footer marker and question. An entry without a section contributes only its page.
         */
        private Builder appendEntry(Entry entry) {
            page(entry.mPageId);
            if(entry.mSectionId != null) {
                section(entry.mSectionId);
                if(entry.mRowId != null) {
                    row(entry.mRowId);
                } else {
                    if(entry.mIsFooter) {
                        footer();
                    }
                    if(entry.mQuestionId != null) {
                        question(entry.mQuestionId);
                    }
                }
            }
            return this;
        }
    }

    public static class Entry {
        private String mPageId;
        private String mSectionId;
        private String mQuestionId;
        private boolean mIsFooter;
        private String mRowId;

        Entry(String pageId, String sectionId, String questionId, boolean isFooter, String rowId) {
            this.mPageId = pageId;
            this.mSectionId = sectionId;
            this.mQuestionId = questionId;
            this.mIsFooter = isFooter;
            this.mRowId = rowId;
        }

        public String getPageId() {
            return mPageId;
        }

        public String getSectionId() {
            return mSectionId;
        }

        public String getQuestionId() {
            return mQuestionId;
        }

        public boolean isFooter() {
            return mIsFooter;
        }

        public String getRowId() {
            return mRowId;
        }

        @Override
        public String toString() {
            return "Entry{" +
                    "mPageId='" + mPageId + '\'' +
                    ", mSectionId='" + mSectionId + '\'' +
                    ", mQuestionId='" + mQuestionId + '\'' +
                    ", mIsFooter=" + mIsFooter +
                    ", mRowId=" + mRowId +
                    '}';
        }
    }

    private final String mPath;
    /**
     * Derived from mPath by parseRowPath and never parceled itself.
     */
    private List<Entry> mEntries = new ArrayList<>();

    private FormPath(String path) {
        mPath = path;
        parseRowPath();
    }

    /**
     * The parcel carries only the string, so the entries are rebuilt here.
     */
    protected FormPath(Parcel in) {
        mPath = in.readString();
        parseRowPath();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FormPath> CREATOR = new Creator<FormPath>() {
        @Override
        public FormPath createFromParcel(Parcel in) {
            return new FormPath(in);
        }

        @Override
        public FormPath[] newArray(int size) {
            return new FormPath[size];
        }
    };

    /**
     * Returns the first entry whose section id matches; a null sectionId matches an entry that has
     * no section.
     */
    public Entry getEntry(String sectionId) {
        for(Entry entry : mEntries) {
            if (Objects.equals(sectionId, entry.getSectionId())) {
                return entry;
            }
        }
        return null;
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    public Entry getLastEntry() {
        return mEntries.isEmpty() ? null : mEntries.get(mEntries.size() - 1);
    }

    private String getPath() {
        return mPath;
    }

    private void parseRowPath() {
        mEntries.clear();
        // An empty path gives no entries, so getLastEntry returns null and getParent returns null.
        if(!LangUtils.isEmpty(mPath)) {
            Matcher m = PATH_PATTERN.matcher(mPath);
            // find skips characters that do not fit the pattern instead of rejecting the string,
            // so stray text between segments is ignored.
            while(m.find()) {
                String pageId = m.group(1);
                String sectionId = m.group(3);
                boolean isFooter = "footer".equals(m.group(8));
                // "/page=p/section=s/footer/question=q" sets isFooter and reads q from group 10;
                // without the footer the question comes from group 6.
                String questionId = m.group(isFooter ? 10 : 6);
                String rowId = m.group(7);
                mEntries.add(new Entry(pageId, sectionId, questionId, isFooter, rowId));
            }
        }
    }

    public Builder builder() {
        return new Builder(this);
    }

    public FormPath getParent() {
        // Needs at least two levels: the two-entry example above yields the parent
        // "/page=a/section=b/row=r".
        if(mEntries.size() < 2) {
            return null;
        }

        Builder builder = new Builder();
        for(int i = 0; i < mEntries.size() - 1; i++) {
            builder.appendEntry(mEntries.get(i));
        }
        return builder.build();
    }

    /**
     * Matches parentId against the page or section id at any level, not just the last one.
     */
    public boolean containsParent(String parentId) {
        for(Entry entry : mEntries) {
            if(Objects.equals(entry.getPageId(), parentId) ||
                    Objects.equals(entry.getSectionId(), parentId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return mPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FormPath)) return false;

        FormPath formPath = (FormPath) o;

        // Compares raw strings, so two paths that parse to the same entries but differ in text are
        // unequal.
        return mPath.equals(formPath.mPath);
    }

    @Override
    public int hashCode() {
        return mPath.hashCode();
    }

    /**
     * True only if every path contains parentId; with no paths at all it returns true.
     */
    public static boolean isParentCommon(String parentId, FormPath ... paths) {
        for(FormPath path : paths) {
            if(!path.containsParent(parentId)) {
                return false;
            }
        }
        return true;
    }
}
