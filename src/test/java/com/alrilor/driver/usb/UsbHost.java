/*
 * Supplies a fake USB host for Robolectric tests. attachReader registers a HID device with the
 * shadow UsbManager, while the two shadow classes replace UsbManager permission requests and
 * UsbDeviceConnection transfers. Both shadows keep their data in static fields. One test's bytes
 * and permission requests are therefore seen by every connection opened in it, and they carry into
 * the next test unless reset is called. Tests put the reader's reply in Connection.toHost and
 * inspect what the code under test sent in interruptOut or controlOut.
 */
package com.alrilor.driver.usb;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's side of USB under Robolectric: attaches a HID card reader, and plays it on its
 * connection (robolectric.properties names the two shadows).
 */
public final class UsbHost {

    /** Attaches a HID reader with an interrupt IN and OUT endpoint of 64 bytes. */
    public static UsbDevice attachReader(int vendorId, int productId, boolean permission) {
        UsbInterface hid = new UsbInterface(0, 0, "hid", UsbConstants.USB_CLASS_HID, 0, 0);
        // Address 0x81 has the direction bit set, so it is the IN endpoint, and 0x01 is OUT. Both
        // are interrupt endpoints with 64-byte packets and an interval of 1.
        hid.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{hid});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0,
                "maker", "reader", "1.0", new UsbConfiguration[]{configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The permission flag decides whether the shadow manager reports access to this device as
        // already granted.
        shadowOf(manager).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    /** Records the devices whose permission was asked for. */
    @Implements(UsbManager.class)
    public static class Manager extends ShadowUsbManager {
        public static final List<UsbDevice> asked = new ArrayList<>();

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            // Recording the device instead of showing a dialog lets a test assert which device was
            // asked for.
            asked.add(device);
        }
    }

    /** The reader on the wire: IN transfers take what it sends, and time out when it has sent all. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        /**
         * This field is not final because tests replace it with a wrapped reply array, and its
         * position marks how much the host has already taken.
         */
        public static ByteBuffer toHost = ByteBuffer.allocate(0);
        public static final ByteArrayOutputStream interruptOut = new ByteArrayOutputStream();
        public static final ByteArrayOutputStream controlOut = new ByteArrayOutputStream();

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // The endpoint's direction alone picks the way, so any transfer on the OUT endpoint
            // lands in interruptOut, whatever that endpoint's type.
            return endpoint.getDirection() == UsbConstants.USB_DIR_IN
                    ? receive(buffer, length) : send(interruptOut, buffer, length);
        }

        @Implementation
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
                                      int length, int timeout) {
            // The direction bit of the request type picks the way, as it does on a real control
            // transfer.
            return (requestType & UsbConstants.USB_DIR_IN) != 0
                    ? receive(buffer, length) : send(controlOut, buffer, length);
        }

        private static int receive(byte[] buffer, int length) {
            if (!toHost.hasRemaining()) {
                // Returning -1 once the reply is used up acts as a timeout, so reads past the end
                // fail instead of blocking.
                return -1;
            }
            // Each call hands out at most length bytes: a 128-byte reply read in 64-byte requests
            // gives 64, 64, then -1.
            int count = Math.min(length, toHost.remaining());
            toHost.get(buffer, 0, count);
            return count;
        }

        private static int send(ByteArrayOutputStream out, byte[] buffer, int length) {
            out.write(buffer, 0, length);
            // Every write is taken whole, so the reported count equals length.
            return length;
        }
    }

    /**
     * Call this before each test, since otherwise the static buffers and the list of asked devices
     * carry over.
     */
    public static void reset() {
        Manager.asked.clear();
        Connection.toHost = ByteBuffer.allocate(0);
        Connection.interruptOut.reset();
        Connection.controlOut.reset();
    }
}
