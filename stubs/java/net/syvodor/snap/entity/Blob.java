package net.syvodor.snap.entity;

/**
 * A data file the SDK engines need (missing SDK class, plain data): where it is kept on the device
 * and the asset path it is copied from. Equal when both paths are equal.
 */
public class Blob {

    private final String mLocalPath;
    private final String mRemotePath;

    public Blob(String localPath, String remotePath) {
        mLocalPath = localPath;
        mRemotePath = remotePath;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getRemotePath() {
        return mRemotePath;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Blob)) {
            return false;
        }
        Blob other = (Blob) o;
        return mLocalPath.equals(other.mLocalPath) && mRemotePath.equals(other.mRemotePath);
    }

    @Override
    public int hashCode() {
        return 31 * mLocalPath.hashCode() + mRemotePath.hashCode();
    }
}
