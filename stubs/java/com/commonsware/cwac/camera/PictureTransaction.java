package com.commonsware.cwac.camera;

/**
 * Stands in for CWAC-Camera's picture request (not served; the camera is a device): names the
 * host that receives the picture. The stand-in always delivers JPEG bytes, in one shot, so the
 * other choices are taken and not kept.
 */
public class PictureTransaction {

    private final CameraHost mHost;

    public PictureTransaction(CameraHost host) {
        mHost = host;
    }

    public CameraHost getHost() {
        return mHost;
    }

    public PictureTransaction needBitmap(boolean needBitmap) {
        return this;
    }

    public PictureTransaction needByteArray(boolean needByteArray) {
        return this;
    }

    public PictureTransaction useSingleShotMode(boolean useSingleShotMode) {
        return this;
    }

    public PictureTransaction flashMode(String flashMode) {
        return this;
    }
}
