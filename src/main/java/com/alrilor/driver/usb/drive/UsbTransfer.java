/*
 * Moves data over a USB HID interface using either control transfers or interrupt-endpoint
 * transfers, chosen separately for reading and writing and split into fixed-size packets. open
 * checks manager, device and permission, then picks the HID interface, opens and claims it and
 * collects the interrupt endpoints. read tops up a ring buffer packet by packet until it can serve
 * the requested length, and write pads each chunk to the packet size. Types and packet sizes must
 * be set through the setters before read or write.
 */
package com.alrilor.driver.usb.drive;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.alrilor.driver.utils.HexDump;
import com.alrilor.driver.utils.Logger;
import com.alrilor.driver.utils.RingBuffer;

import java.util.Arrays;

public class UsbTransfer {

    /**
     * Selects how read and write move data; none makes them return -1.
     */
    public enum TransferType {
        interrupt,
        control,
        none
    }

    //==============================================================================================
    // general config
    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbInterface usbInterface;

    //==============================================================================================
    // connection config
    private UsbDeviceConnection connection;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private TransferType readType = TransferType.none;
    private TransferType writeType = TransferType.none;

    //==============================================================================================
    // buffer
    private RingBuffer buffer;


    /**
     * A zero size makes read or write throw ArithmeticException once they divide by it.
     */
    private int readPacketSize;
    private int writePacketSize;

    public UsbTransfer(UsbManager manager, UsbDevice usbDevice) {
        this.usbManager = manager;
        this.usbDevice = usbDevice;
        buffer = new RingBuffer(4096);
    }

    /**
     * Returns true once an interface is found and claimed, even if findEndpoints leaves an
     * endpoint null.
     */
    private boolean setupInterface() {
        boolean res = false;
        usbInterface = findInterface();
        if (usbInterface != null && openConnection()) {
            findEndpoints();
            res = true;
        }
        return res;
    }

    /**
     * Any existing connection is torn down first, including clearing usbDevice, so on a
     * UsbTransfer that already has a connection the attempt below finds no device and returns
     * false; UsbDrive.open therefore builds a fresh UsbTransfer each time. Passing true to
     * claimInterface lets Android detach a kernel driver bound to the interface.
     */
    private boolean openConnection() {

        // release pre connection
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            connection.close();
            connection = null;
            usbDevice = null;
            inEndpoint = null;
            outEndpoint = null;
        }

        // try open connection
        if (usbDevice != null && usbInterface != null) {
            connection = usbManager.openDevice(usbDevice);
            if (connection != null) {
                if (connection.claimInterface(usbInterface, true)) {
                    return true;
                } else {
                    usbInterface = null;
                    connection.close();
                    connection = null;
                    usbDevice = null;
                    inEndpoint = null;
                    outEndpoint = null;
                }
            }
        } else {
            // Without a device or interface, every connection field is cleared and false is
            // returned.
            usbInterface = null;
            usbDevice = null;
            inEndpoint = null;
            outEndpoint = null;
        }
        return false;
    }


    /**
     * Returns null when the device has no interfaces or none qualifies, which makes setupInterface
     * fail.
     */
    private UsbInterface findInterface() {

        int count = usbDevice.getInterfaceCount();

        Logger.log("getInterfaceCount = " + count);

        UsbInterface intf = null;

        for (int i = 0; i < count; ++i) {
            UsbInterface tmpIntf = usbDevice.getInterface(i);

            Logger.log(" class = " + tmpIntf.getInterfaceClass() +
                    " subclass = " + tmpIntf.getInterfaceSubclass() +
                    " protocol = " + tmpIntf.getInterfaceProtocol());

            // keep the last HID interface with a matching subclass/protocol
            if (tmpIntf.getInterfaceClass() == UsbConstants.USB_CLASS_HID
                    && tmpIntf.getInterfaceSubclass() == 0
                    && tmpIntf.getInterfaceProtocol() == 0
                    || tmpIntf.getInterfaceClass() == UsbConstants.USB_CLASS_HID
                    && tmpIntf.getInterfaceSubclass() == 1
                    && tmpIntf.getInterfaceProtocol() == 1
                    || tmpIntf.getInterfaceClass() == UsbConstants.USB_CLASS_HID
                    && tmpIntf.getInterfaceSubclass() == 0
                    && tmpIntf.getInterfaceProtocol() == 1) {
                intf = tmpIntf;
            }
        }

        return intf;
    }

    /**
     * Only interrupt endpoints are kept, the last of each direction winning; other endpoint types
     * are ignored, so inEndpoint or outEndpoint stays null on devices without them.
     */
    private void findEndpoints() {
        if (connection != null && usbInterface != null) {

            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint tmpEndpoint = usbInterface.getEndpoint(i);
                if (tmpEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    if (tmpEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                        outEndpoint = tmpEndpoint;
                    }
                    if (tmpEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        inEndpoint = tmpEndpoint;
                    }
                }
            }
        }
    }

    public void setReadPacketSize(int in) {
        this.readPacketSize = in;
    }

    public void setReadType(TransferType readType) {
        this.readType = readType;
    }

    public int available() {
        return buffer.size();
    }

    /**
     * Returns len on success, the first negative transfer result, or -1 when readType is none. If
     * the ring buffer already holds len bytes, no transfer happens. Otherwise it fetches ceil((len
     * - available) / readPacketSize) packets; e.g. len 10 with 3 bytes buffered and 8-byte packets
     * leaves 7 remaining and one packet, giving 11 buffered before buffer.read fills buf.
     */
    public int read(int len, byte[] buf, int timeout) {
        int ret = 0;
        int lenRead;
        int iRemain = len;

        if (len > available()) {
            iRemain -= available();

            int cycle = iRemain / readPacketSize;

            if (iRemain % readPacketSize != 0) {
                cycle++;
            }

            byte[] packet = new byte[readPacketSize];

            for (int i = 0; i < cycle; i++) {
                // The packet is zeroed and always buffered whole, so a short transfer adds zero
                // padding up to readPacketSize.
                Arrays.fill(packet, (byte) 0x00);
                if(readType == TransferType.control){
                    lenRead = connection.controlTransfer(0xa1, 0x01, 0x00000300, 0, packet, readPacketSize, timeout);

                    Logger.log("usbReceive control : len = " + lenRead + " -> " + HexDump.toHexString(packet));

                }else if(readType == TransferType.interrupt){
                    lenRead = connection.bulkTransfer(inEndpoint, packet, readPacketSize, timeout);
                    Logger.log("usbReceive interrupt : len =  " + lenRead + " -> " + HexDump.toHexString(packet));
                } else {
                    Logger.log("usbReceive : usbOutEndPointType error ");
                    return -1;
                }

                // Packets from earlier cycles stay in the ring buffer when a later transfer fails,
                // so a retry starts from them.
                if (lenRead >= 0) {
                    ret += readPacketSize;
                    buffer.write(packet);
                }

                if (lenRead < 0) {
                    return lenRead;
                }
            }
        }

        buffer.read(buf);
        return len;
    }

    public void setWritePacketSize(int out) {
        writePacketSize = out;
    }

    public void setWriteType(TransferType writeType) {
        this.writeType = writeType;
    }

    /**
     * Splits buff into ceil(length / writePacketSize) chunks and sends each as a full
     * writePacketSize array. For example, 10 bytes with 8-byte packets send 8 bytes, then 2 bytes
     * plus 6 zeros, and return 16 if both succeed. The sum counts padding, an empty buff returns 0
     * without sending, and the first failed chunk returns -1 after earlier chunks have gone out.
     */
    public int write(byte[] buff, int timeout) {


        int ret = 0;
        int lenTarget = buff.length;
        int cycle = lenTarget / writePacketSize;
        int rem = lenTarget % writePacketSize;
        if(rem != 0){
            cycle++;
        }

        if(writeType == TransferType.control){
            for (int i = 0; i < cycle; i++) {
                int lengthWillToWrite = writePacketSize;
                // For the last chunk only the remaining bytes are copied, leaving the tail of
                // bufToWrite zero.
                int remainPacketSize = lenTarget - i * writePacketSize;
                if ((i + 1) * writePacketSize > lenTarget) {
                    lengthWillToWrite = remainPacketSize;
                }

                byte[] bufToWrite = new byte[writePacketSize];
                System.arraycopy(buff, i * writePacketSize, bufToWrite, 0, lengthWillToWrite);
                Logger.log("usbSend control : len = " + writePacketSize + " -> " + HexDump.toHexString(bufToWrite));
                // Control writes use fixed request parameters on endpoint zero, so outEndpoint is
                // not needed here.
                int lenWrite = connection.controlTransfer(0x21, 0x09, 0x00000300, 0, bufToWrite, bufToWrite.length, timeout);
                if (lenWrite < 0) {
                    return -1;
                } else {
                    ret += lenWrite;
                }
            }
        }else if (writeType == TransferType.interrupt){
            for (int i = 0; i < cycle; i++) {
                int lengthWillToWrite = writePacketSize;
                int remainPacketSize = lenTarget - i * writePacketSize;
                if ((i + 1) * writePacketSize > lenTarget) {
                    lengthWillToWrite = remainPacketSize;
                }

                byte[] bufToWrite = new byte[writePacketSize];
                System.arraycopy(buff, i * writePacketSize, bufToWrite, 0, lengthWillToWrite);
                Logger.log("usbSend interrupt : len = " + writePacketSize + " -> " + HexDump.toHexString(bufToWrite));
                // Interrupt writes need the outEndpoint found by findEndpoints.
                int lenWrite = connection.bulkTransfer(outEndpoint, bufToWrite, bufToWrite.length, timeout);
                if (lenWrite < 0) {
                    return -1;
                } else {
                    ret += lenWrite;
                }
            }
        }else{
            ret = -1;
            Logger.log("usbSend : usbOutEndPointType error");
        }

        return ret;
    }

    public void clear() {
        buffer.clear();
    }

    public void release() {
        // do nothing ...
    }

    /**
     * Returns false at the first missing piece: manager, device, permission or a usable interface.
     */
    public boolean open() {
        if (usbManager == null) {
            Logger.log("usbManager == null");
            return false;
        }

        if (usbDevice == null) {
            Logger.log("usbDevice == null");
            return false;
        }

        if (!usbManager.hasPermission(usbDevice)) {
            Logger.log("!usbManager.hasPermission(usbDevice)");
            return false;
        }

        if (!setupInterface()) {
            Logger.log("!getUsbInterfaces()");
            return false;
        }
        return true;
    }

    /**
     * Because device and interface are cleared first, openConnection closes any connection without
     * releasing the interface and then returns false, so close reports false every time.
     */
    public boolean close() {
        outEndpoint = null;
        inEndpoint = null;
        usbDevice = null;
        usbInterface = null;

        return openConnection();
    }
}
