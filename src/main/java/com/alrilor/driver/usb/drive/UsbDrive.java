/*
 * Finds an attached USB device from a fixed list of vendor/product id pairs, checks it against a
 * colon-separated table entry and opens a UsbTransfer for it. requestPermission or open caches the
 * UsbManager and UsbDevice. open then builds a new UsbTransfer and sets its transfer types and
 * packet sizes from the entry before opening it. read, write, available and clear forward to that
 * transfer, and close discards all three cached objects so the next open repeats the lookup.
 */
package com.alrilor.driver.usb.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.alrilor.driver.utils.Logger;

import java.util.Iterator;

public class UsbDrive {

    private final String TAG = "UsbDrive";

    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbTransfer transfer;

    /**
     * Parses entries of the form vid:pid:readType:writeType:readPacketSize:writePacketSize, with
     * vid and pid in hex and sizes in decimal; e.g. "abcd:1:interrupt:control:64:64" matches
     * vendor 0xabcd, product 0x1 and sets interrupt reads, control writes and 64-byte packets.
     * Null or empty input returns false. Fields 3 to 6 are read only on a match with a transfer
     * present, and a missing field throws ArrayIndexOutOfBoundsException.
     */
    private boolean matchVidPid(String secAddr){
        if(secAddr != null && secAddr.length() != 0){
            String[] temp = secAddr.split(":");
            int vid = Integer.parseInt(temp[0], 16);
            int pid = Integer.parseInt(temp[1], 16);
            Logger.debug(TAG, "compareVidPid :  table vid =" + Integer.toHexString(vid) + " pid= " + Integer.toHexString(pid));
            Logger.debug(TAG, "compareVidPid :  device vid =" + Integer.toHexString(usbDevice.getVendorId()) + " pid= " + Integer.toHexString(usbDevice.getProductId()));

            if (vid == usbDevice.getVendorId() && pid == usbDevice.getProductId()) {

                Logger.debug(TAG, "compareVidPid : OK  vid =" + Integer.toHexString(vid) + " pid= " + Integer.toHexString(pid));
                if(transfer != null){
                    String typeOnRead = temp[2];
                    String typeOnWrite = temp[3];

                    // Type names are compared case-insensitively; any other text selects none,
                    // which makes the transfer's read or write return -1.
                    if(typeOnRead.equalsIgnoreCase(UsbTransfer.TransferType.control.name())){
                        transfer.setReadType(UsbTransfer.TransferType.control);
                    }else if(typeOnRead.equalsIgnoreCase(UsbTransfer.TransferType.interrupt.name())){
                        transfer.setReadType(UsbTransfer.TransferType.interrupt);
                    }else {
                        transfer.setReadType(UsbTransfer.TransferType.none);
                    }

                    if(typeOnWrite.equalsIgnoreCase(UsbTransfer.TransferType.control.name())){
                        transfer.setWriteType(UsbTransfer.TransferType.control);
                    }else if(typeOnWrite.equalsIgnoreCase(UsbTransfer.TransferType.interrupt.name())){
                        transfer.setWriteType(UsbTransfer.TransferType.interrupt);
                    }else {
                        transfer.setWriteType(UsbTransfer.TransferType.none);
                    }



                    int readPacketSize = Integer.parseInt(temp[4]);
                    int writePacketSize = Integer.parseInt(temp[5]);
                    transfer.setReadPacketSize(readPacketSize);
                    transfer.setWritePacketSize(writePacketSize);
                }

                return true;
            }else{
                Logger.debug(TAG, "compareVidPid : failed  vid =" + Integer.toHexString(usbDevice.getVendorId()) + " pid= " + Integer.toHexString(usbDevice.getProductId()));
            }
        }
        return false;
    }

    /**
     * Returns the first device, in the manager's map order, whose vendor/product pair is one of
     * the six accepted below, or null when none is attached.
     */
    private UsbDevice findDevice() {
        Logger.log("--------------------->usb count =" + usbManager.getDeviceList().size());
        Iterator<UsbDevice> iterator = usbManager.getDeviceList().values().iterator();
        while (iterator.hasNext()) {
            UsbDevice tmp = iterator.next();
            Logger.log("Vid:" + String.format("%04x", tmp.getVendorId()) + " Pid:" + String.format("%04x", tmp.getProductId()));
            if (tmp.getVendorId() == 0x257B && tmp.getProductId() == 0x3011 ||
                    tmp.getVendorId() == 0x257B && tmp.getProductId() == 0x3010 ||
                    tmp.getVendorId() == 0x257B && tmp.getProductId() == 0x3012 ||
                    tmp.getVendorId() == 0x0471 && tmp.getProductId() == 0x7002 ||
                    tmp.getVendorId() == 0x0471 && tmp.getProductId() == 0x7003 ||
                    tmp.getVendorId() == 0x0471 && tmp.getProductId() == 0xA112
                    ) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * Returns 0 on success. On the first call, or after close, it looks the device up and returns
     * -4 when none is found, -3 without permission, or -2 on a table mismatch or failed open. Once
     * manager and device are cached, it closes any previous transfer, builds a new one and returns
     * -1 on mismatch or failure. A -3 result leaves both cached, so the next call takes that
     * second path.
     */
    public int open(Context context, String secAddr) {

        int ret;

        if (usbManager == null || usbDevice == null) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            usbDevice = findDevice();
            if (usbDevice != null) {
                if (!usbManager.hasPermission(usbDevice)) {   //没有权限
                    ret = -3;
                } else {
                    transfer = new UsbTransfer(usbManager, usbDevice);
                    // Short-circuiting means matchVidPid sets types and packet sizes before
                    // transfer.open runs, and open is skipped on a mismatch.
                    ret = !matchVidPid(secAddr) || !transfer.open() ? -2 : 0 ;
                }
            } else {
                ret = -4;
            }
        } else {
            if (transfer != null) transfer.close();
            transfer = new UsbTransfer(usbManager, usbDevice);
            ret = !matchVidPid(secAddr) || !transfer.open() ? -1 : 0 ;
        }
        return ret;
    }


    /**
     * Returns null without a transfer, or when the transfer reports a negative or short count.
     */
    public byte[] read(int len, int timeout) {
        byte[] buf = null;
        if (transfer != null) {
            buf = new byte[len];
            int ret = transfer.read(len, buf, timeout);
            if (ret < 0 || ret < len) {  //  监听失败或者 读取数据不一致
                buf = null;
            }
        }
        return buf;
    }

    public int available() {
        if (transfer == null) return 0;
        return transfer.available();
    }

    public int write(byte[] buff, int timeout) {
        return transfer != null ? transfer.write(buff, timeout) : -70;
    }

    /**
     * Drops any cached manager and device and looks the device up again, asking only when
     * permission is missing. The answer arrives later as a broadcast, and a following open, with
     * both cached, takes its rebuild path.
     */
    public void requestPermission(Context context) {
        if (usbManager != null) {
            usbManager = null;
        }
        if (usbDevice != null) {
            usbDevice = null;
        }

        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("com.alrilor.usb"), 0);

        usbDevice = findDevice();
        if (usbManager != null && usbDevice != null
                && mPermissionIntent != null) {
            if (!usbManager.hasPermission(usbDevice)) {
                usbManager.requestPermission(usbDevice, mPermissionIntent);
            }
        }


    }

    public void clear() {
        if (transfer != null) {
            transfer.clear();
        }
    }

    /**
     * Returns true when no transfer existed; otherwise returns the transfer's result.
     */
    public boolean close() {
        boolean close = true;
        if (transfer != null) {
            close = transfer.close();
        }
        usbManager = null;
        usbDevice = null;
        transfer = null;

        return close;
    }

    public int release() {
        if (transfer != null) {
            transfer.release();
        }
        return 0;
    }
}
