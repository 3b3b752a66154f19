package net.syvodor.snap.chequescanner;

import io.gallero.chequescanner.model.Result;

/** The cheque scanner used when the cheque feature is not licensed (missing SDK class): reads nothing. */
public class StubChequeScanner implements ChequeScanner {

    @Override
    public Result recognizeCheque(byte[] data, int width, int height, int orientation) {
        return new Result(null);
    }
}
