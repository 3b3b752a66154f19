package net.syvodor.snap.chequescanner;

import io.gallero.chequescanner.model.Result;

/** Reads cheques from NV21 frames (missing SDK class). */
public interface ChequeScanner {

    Result recognizeCheque(byte[] data, int width, int height, int orientation);
}
