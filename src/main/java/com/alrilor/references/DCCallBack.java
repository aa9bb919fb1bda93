package com.alrilor.references;

/**
 * Callbacks through which the reader hands data to the library's caller.
 */
public interface DCCallBack {

    /**
     * Gets each barcode that the reader scans, as text.
     */
    interface BarcodeCallBack {
        void Receive(String msg);
    }
}
