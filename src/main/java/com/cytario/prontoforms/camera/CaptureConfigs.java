/*
 * Carries the settings for one capture session and can be passed between components as a
 * Parcelable. Instances come from the nested Builder. The Builder fixes the capture mode,
 * directory and extension, picks a default camera mode from the capture mode and sets output
 * format 0. Optional setters fill in prefix, name and format before build checks the values. The
 * parcel constructor reads fields in the same order writeToParcel writes them, so the two must
 * change together.
 */
package com.cytario.prontoforms.camera;

import android.os.Parcel;
import android.os.Parcelable;

public class CaptureConfigs implements Parcelable {

    @CaptureMode
    private final int mCaptureMode;

    private final String mDirectoryPath;

    private final String mPhotoExtension;

    private int mOutputFormat;

    private int mCameraMode;

    private String mPhotoPrefix;

    private String mPhotoName;

    private CaptureConfigs(
            @CaptureMode int captureMode,
            final String directoryPath,
            final String photoExtension
    ) {
        mCaptureMode = captureMode;
        mDirectoryPath = directoryPath;
        mPhotoExtension = photoExtension;
    }

    protected CaptureConfigs(Parcel in) {
        // The read order must match writeToParcel exactly: three ints, then four strings.
        mCaptureMode = in.readInt();
        mOutputFormat = in.readInt();
        mCameraMode = in.readInt();
        mDirectoryPath = in.readString();
        mPhotoPrefix = in.readString();
        mPhotoName = in.readString();
        mPhotoExtension = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCaptureMode);
        dest.writeInt(mOutputFormat);
        dest.writeInt(mCameraMode);
        dest.writeString(mDirectoryPath);
        dest.writeString(mPhotoPrefix);
        dest.writeString(mPhotoName);
        dest.writeString(mPhotoExtension);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaptureConfigs> CREATOR = new Creator<CaptureConfigs>() {
        @Override
        public CaptureConfigs createFromParcel(Parcel in) {
            return new CaptureConfigs(in);
        }

        @Override
        public CaptureConfigs[] newArray(int size) {
            return new CaptureConfigs[size];
        }
    };

    @CaptureMode
    public int getCaptureMode() {
        return mCaptureMode;
    }

    public int getOutputFormat() {
        return mOutputFormat;
    }

    public int getCameraMode() {
        return mCameraMode;
    }

    public String getDirectoryPath() {
        return mDirectoryPath;
    }

    public String getPhotoPrefix() {
        return mPhotoPrefix;
    }

    public String getPhotoName() {
        return mPhotoName;
    }

    public String getPhotoExtension() {
        return mPhotoExtension;
    }

    public static class Builder {

        /**
         * The builder fills this one instance in place, and build returns that same object, so
         * setters called after build still change it.
         */
        private final CaptureConfigs mConfigs;

        public Builder(
                @CaptureMode int captureMode,
                String directoryPath,
                String photoExtension
        ) {
            mConfigs = new CaptureConfigs(captureMode, directoryPath, photoExtension);

            // Set default camera mode, output format
            if (captureMode == CaptureMode.OCR || captureMode == CaptureMode.BARCODE_SCANNER
                    || captureMode == CaptureMode.MULTIPLE) {
                mConfigs.mCameraMode = 4;
            } else {
                mConfigs.mCameraMode = 1;
            }

            mConfigs.mOutputFormat = 0;
        }

        public Builder setOutputFormat(int outputFormat) {
            mConfigs.mOutputFormat = outputFormat;
            return this;
        }

        public Builder setPhotoPrefix(String photoPrefix) {
            mConfigs.mPhotoPrefix = photoPrefix;
            return this;
        }

        public Builder setPhotoName(String photoName) {
            mConfigs.mPhotoName = photoName;
            return this;
        }

        public CaptureConfigs build() {
            // A null directory path or extension throws NullPointerException here rather than the
            // message below.
            if (mConfigs.mDirectoryPath.isEmpty()) {
                throw new IllegalArgumentException("Directory path can't be empty.");
            }

            if (mConfigs.mPhotoExtension.isEmpty()) {
                throw new IllegalArgumentException("Extension can't be empty.");
            }

            // A missing prefix becomes an empty string, while a missing photo name stays null.
            if (mConfigs.mPhotoPrefix == null) {
                mConfigs.mPhotoPrefix = "";
            }

            return mConfigs;
        }
    }

    public @interface CaptureMode {
        int SINGLE = 0;
        int MULTIPLE = 1;
        int OCR = 2;
        int BARCODE_SCANNER = 3;
    }
}
