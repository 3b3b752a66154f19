package net.syvodor.snap.entity;

/** Quarter-turn rotations of a page image (missing SDK class, plain enum). */
public enum RotationType {
    ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    private final int mDegrees;

    RotationType(int degrees) {
        mDegrees = degrees;
    }

    public int getDegrees() {
        return mDegrees;
    }

    /** The rotation a further quarter turn clockwise gives. */
    public static RotationType rotateClockwise(RotationType rotation) {
        return values()[(rotation.ordinal() + 1) % 4];
    }
}
