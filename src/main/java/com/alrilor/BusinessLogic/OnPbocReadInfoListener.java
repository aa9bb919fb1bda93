package com.alrilor.BusinessLogic;

/**
 * Gets the result of PbocPro.ReadPbocInfoAsyn: code 0 with the card data, 1 a read error, 2 a
 * timeout, 3 a cancel; msg says which.
 */
public interface OnPbocReadInfoListener {
    void onPbocReadInfoListener(int code, String data, String msg);
}
