/*
 * Forwards USB calls to a UsbDrive created on demand, casting the Object context argument to
 * Context. init opens the device described by the table string. close drops the drive, so
 * available then returns 0 and read returns null until init or write builds a new one.
 */
package com.alrilor.driver.usb;

import android.content.Context;

import com.alrilor.driver.usb.drive.UsbDrive;
import com.alrilor.driver.utils.Logger;

public class UsbPortJManage {

    private UsbDrive drive = null;

    public UsbPortJManage() {
        if (drive == null) {
            drive = new UsbDrive();
        }
    }

    public int available() {
        if (drive == null)
            return 0;
        return drive.available();
    }

    public void clear() {
        if (drive != null) {
            drive.clear();
        }
    }

    /**
     * Returns -1 when drive.close() reports true, which UsbDrive.close does only when no transfer
     * was open; otherwise returns 0.
     */
    public int close() {
        if (drive != null) {
            boolean close = drive.close();
            drive = null;
            if (close) {
                return -1;
            }
        }
        return 0;
    }

    public void getUsbPermission(Object context) {
        if (drive == null) drive = new UsbDrive();
        if(context != null){
            drive.requestPermission((Context) context);
        }
    }

    public int init(Object context, String table) {
        if (drive == null) drive = new UsbDrive();
        int init = drive.open((Context) context, table);
        Logger.log("init : " + init);
        return init;
    }

    public byte[] read(int len, int timeoutMilli) {
        if (drive == null) return null;
        return drive.read(len, timeoutMilli);
    }

    public int release() {
        if (drive == null) return 0;
        return drive.release();
    }


    /**
     * A drive created here has no open transfer, so UsbDrive.write returns -70 until init
     * succeeds.
     */
    public int write(byte[] buff, int timeoutMilli) {
        if (drive == null) drive = new UsbDrive();
        return drive.write(buff, timeoutMilli);
    }

}
