/*
 * Holds one column header of a data source (identifier, name, description and an optional
 * Metadata) and carries it between Android components as a Parcelable. Metadata in turn holds an
 * expression, a display text and an optional Type. Type is an abstract parcelable whose subclasses
 * each return one fixed short key, and DataRecord also holds two strings. Each class writes its
 * fields and reads them back in the same order. Nested objects go through writeParcelable and
 * readParcelable, which record the concrete class so its CREATOR is found. Equality and hashing
 * use the identifier alone.
 */
package com.cytario.prontoforms.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class DataSourceHeader implements Parcelable {

    private String mIdentifier;
    private String mName;
    private String mDescription;
    /**
     * Stays null unless set through setMetadata or read from a parcel; the adapter checks for null
     * before asking it for display text.
     */
    private Metadata mMetadata;

    /**
     * Leaves every field null; the loader uses this and then fills the header through the setters.
     */
    public DataSourceHeader() {
    }

    public DataSourceHeader(String identifier) {
        mIdentifier = identifier;
    }

    public DataSourceHeader(String identifier, String name, String description) {
        mIdentifier = identifier;
        mName = name;
        mDescription = description;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other shifts
     * every later value into the wrong field.
     */
    protected DataSourceHeader(Parcel in) {
        mIdentifier = in.readString();
        mName = in.readString();
        mDescription = in.readString();
        // The Metadata class loader lets the nested class be resolved when the parcel is
        // unmarshalled in another component.
        mMetadata = in.readParcelable(Metadata.class.getClassLoader());
    }

    /**
     * Android looks up this field by the exact name CREATOR through reflection, so it must stay
     * public, static and named so.
     */
    public static final Creator<DataSourceHeader> CREATOR = new Creator<DataSourceHeader>() {
        @Override
        public DataSourceHeader createFromParcel(Parcel in) {
            return new DataSourceHeader(in);
        }

        @Override
        public DataSourceHeader[] newArray(int size) {
            return new DataSourceHeader[size];
        }
    };

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public Metadata getMetadata() {
        return mMetadata;
    }

    public void setMetadata(Metadata metadata) {
        mMetadata = metadata;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataSourceHeader that = (DataSourceHeader) o;

        // Only the identifier counts, so two headers with different names but the same identifier
        // are equal, and two with null identifiers are equal too. The adapter's sorted column and
        // filter map rely on this to match headers that are separate instances.
        return mIdentifier != null ? mIdentifier.equals(that.mIdentifier) : that.mIdentifier == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null identifier hashes to 0, otherwise the identifier's own hash
        // is used.
        return mIdentifier != null ? mIdentifier.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mIdentifier);
        dest.writeString(mName);
        dest.writeString(mDescription);
        // A null mMetadata is written as a null marker, so the parcel constructor reads it back as
        // null.
        dest.writeParcelable(mMetadata, flags);
    }

    /**
     * Built from an expression and a display text; its Type is not part of the constructor and is
     * attached afterwards through setType.
     */
    public static class Metadata implements Parcelable {
        private String mExpression;
        private String mDisplayText;

        private Type mType;

        public Metadata(String expression, String displayText) {
            mExpression = expression;
            mDisplayText = displayText;
        }

        /**
         * Mirrors writeToParcel below: expression, display text, then the type.
         */
        protected Metadata(Parcel in) {
            mExpression = in.readString();
            mDisplayText = in.readString();
            // Type is abstract, so readParcelable depends on the class name that writeParcelable
            // stored to pick the right subclass CREATOR.
            mType = in.readParcelable(Type.class.getClassLoader());
        }

        public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
            @Override
            public Metadata createFromParcel(Parcel in) {
                return new Metadata(in);
            }

            @Override
            public Metadata[] newArray(int size) {
                return new Metadata[size];
            }
        };

        public String getDisplayText() {
            return mDisplayText;
        }

        public String getExpression() {
            return mExpression;
        }

        public void setType(Type type) {
            mType = type;
        }

        public Type getType() {
            return mType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mExpression);
            dest.writeString(mDisplayText);
            dest.writeParcelable(mType, flags);
        }
    }

    /**
     * The only Type subclass that carries data of its own.
     */
    public static class DataRecord extends Type {
        private String mDocumentType;
        private String mValueDisplayText;

        public DataRecord(String documentType, String valueDisplayText) {
            mDocumentType = documentType;
            mValueDisplayText = valueDisplayText;
        }

        protected DataRecord(Parcel in) {
            // The base part is read first, matching writeToParcel, which writes the base part
            // before these two strings.
            super(in);
            mDocumentType = in.readString();
            mValueDisplayText = in.readString();
        }

        public static final Creator<DataRecord> CREATOR = new Creator<DataRecord>() {
            @Override
            public DataRecord createFromParcel(Parcel in) {
                return new DataRecord(in);
            }

            @Override
            public DataRecord[] newArray(int size) {
                return new DataRecord[size];
            }
        };

        public String getValueDisplayText() {
            return mValueDisplayText;
        }

        public String getDocumentType() {
            return mDocumentType;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay first so the write order matches the read order in the parcel constructor.
            super.writeToParcel(dest, flags);
            dest.writeString(mDocumentType);
            dest.writeString(mValueDisplayText);
        }

        @Override
        public String getKey() {
            return KEY_DATA_RECORD;
        }
    }

    /**
     * The base writes nothing and reads nothing, so a subclass with no fields of its own is fully
     * described by its class name in the parcel. Each subclass returns one of the key constants
     * below from getKey.
     */
    public abstract static class Type implements Parcelable {
        public static final String KEY_TITLE = "title";
        public static final String KEY_DESCRIPTION = "desc";
        public static final String KEY_LATITUDE = "lat";
        public static final String KEY_LONGITUDE = "lon";
        public static final String KEY_DATA_RECORD = "dr";

        protected Type() {
        }

        /**
         * Reads nothing because writeToParcel writes nothing; subclasses still call it so that
         * their reads follow the base part.
         */
        protected Type(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public abstract String getKey();
    }

    /**
     * Stateless, so every instance is interchangeable; getKey returns "title".
     */
    public static class Title extends Type {

        public Title() {
        }

        protected Title(Parcel in) {
            super(in);
        }

        public static final Creator<Title> CREATOR = new Creator<Title>() {
            @Override
            public Title createFromParcel(Parcel in) {
                return new Title(in);
            }

            @Override
            public Title[] newArray(int size) {
                return new Title[size];
            }
        };

        @Override
        public String getKey() {
            return KEY_TITLE;
        }
    }

    /**
     * Stateless; getKey returns "desc".
     */
    public static class Description extends Type {

        public Description() {
        }

        protected Description(Parcel in) {
            super(in);
        }

        public static final Creator<Description> CREATOR = new Creator<Description>() {
            @Override
            public Description createFromParcel(Parcel in) {
                return new Description(in);
            }

            @Override
            public Description[] newArray(int size) {
                return new Description[size];
            }
        };

        @Override
        public String getKey() {
            return KEY_DESCRIPTION;
        }
    }

    /**
     * Stateless; getKey returns "lat".
     */
    public static class Latitude extends Type {

        public Latitude() {
        }

        protected Latitude(Parcel in) {
            super(in);
        }

        public static final Creator<Latitude> CREATOR = new Creator<Latitude>() {
            @Override
            public Latitude createFromParcel(Parcel in) {
                return new Latitude(in);
            }

            @Override
            public Latitude[] newArray(int size) {
                return new Latitude[size];
            }
        };

        @Override
        public String getKey() {
            return KEY_LATITUDE;
        }
    }

    /**
     * Stateless; getKey returns "lon".
     */
    public static class Longitude extends Type {

        public Longitude() {
        }

        protected Longitude(Parcel in) {
            super(in);
        }

        public static final Creator<Longitude> CREATOR = new Creator<Longitude>() {
            @Override
            public Longitude createFromParcel(Parcel in) {
                return new Longitude(in);
            }

            @Override
            public Longitude[] newArray(int size) {
                return new Longitude[size];
            }
        };

        @Override
        public String getKey() {
            return KEY_LONGITUDE;
        }
    }
}
