/*
 * Checks UsbPortJManage against the fake reader from UsbHost. It covers init's result codes, how
 * writes are padded to whole packets, and how reads take whole packets and buffer the rest. Each
 * test begins with UsbHost.reset and attaches a reader whose ids do or do not match the
 * colon-separated table passed to init. It then feeds Connection.toHost and inspects the recorded
 * output.
 */
package com.alrilor.driver.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.hardware.usb.UsbDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UsbPortJManageTest {

    /**
     * The table holds vendor and product id in hex, two transfer types and two packet sizes,
     * matching the reader that attachReader builds with 0x257B and 0x3011.
     */
    private static final String HID_TABLE = "257b:3011:interrupt:interrupt:64:64";

    private final Application context = RuntimeEnvironment.getApplication();
    private final UsbPortJManage port = new UsbPortJManage();

    @Before
    public void setUp() {
        UsbHost.reset();
    }

    /**
     * Returns from, from + 1, and so on, wrapping as bytes, so bytes(0, 128) holds 0 to 127 and
     * its slices can be compared against other calls.
     */
    private static byte[] bytes(int from, int count) {
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            data[i] = (byte) (from + i);
        }
        return data;
    }

    @Test
    public void writesAndReadsWholePacketsOfAHidReader() {
        UsbHost.attachReader(0x257B, 0x3011, true);
        assertEquals(0, port.init(context, HID_TABLE));

        // 70 bytes need two 64-byte packets, so 128 bytes go out and the last 58 are zeros.
        assertEquals(128, port.write(bytes(1, 70), 1000));
        byte[] sent = UsbHost.Connection.interruptOut.toByteArray();
        assertArrayEquals(bytes(1, 70), Arrays.copyOf(sent, 70));
        assertArrayEquals(new byte[58], Arrays.copyOfRange(sent, 70, 128));

        UsbHost.Connection.toHost = ByteBuffer.wrap(bytes(0, 128));
        // Reading 70 bytes takes two packets, 128 bytes in all. The 58 not asked for stay
        // buffered, and the next read of 10 returns bytes 70 to 79.
        assertArrayEquals(bytes(0, 70), port.read(70, 1000));
        assertEquals(58, port.available());
        assertArrayEquals(bytes(70, 10), port.read(10, 1000));
        port.clear();
        assertEquals(0, port.available());
        // clear drops the 48 bytes left, and the fake has no more reply, so the read gives null.
        assertNull("the reader sends nothing more", port.read(10, 1000));

        assertEquals(0, port.close());
        assertEquals(0, port.release());
        assertNull(port.read(1, 1000));
        assertEquals("a closed port opens again", 0, port.init(context, HID_TABLE));
    }

    @Test
    public void initGivesTheOpenResult() {
        // With no device attached yet, init gives -4. Without permission it gives -3, and
        // getUsbPermission asks for that reader. A product id other than the reader's gives -2.
        assertEquals(-4, new UsbPortJManage().init(context, HID_TABLE));

        UsbDevice reader = UsbHost.attachReader(0x257B, 0x3011, false);
        assertEquals(-3, new UsbPortJManage().init(context, HID_TABLE));
        port.getUsbPermission(context);
        assertEquals(Arrays.asList(reader), UsbHost.Manager.asked);

        UsbHost.attachReader(0x257B, 0x3011, true);
        assertEquals(-2, new UsbPortJManage().init(context, "257b:3012:interrupt:interrupt:64:64"));
    }

    @Test
    public void controlTypeMovesPacketsByControlTransfers() {
        UsbHost.attachReader(0x0471, 0x7002, true);
        // The packets are 32 bytes here, so 20 bytes go out as one padded 32-byte control transfer
        // and nothing goes out as interrupt.
        assertEquals(0, port.init(context, "0471:7002:control:control:32:32"));

        assertEquals(32, port.write(bytes(1, 20), 1000));
        assertEquals(32, UsbHost.Connection.controlOut.size());
        assertEquals(0, UsbHost.Connection.interruptOut.size());

        UsbHost.Connection.toHost = ByteBuffer.wrap(bytes(0, 32));
        assertArrayEquals(bytes(0, 20), port.read(20, 1000));
    }

    @Test
    public void transferTypeOfNeitherKindFails() {
        UsbHost.attachReader(0x257B, 0x3011, true);
        // init accepts the bulk type, but write then gives -1 and read gives null even with a
        // reply waiting.
        assertEquals(0, port.init(context, "257b:3011:bulk:bulk:64:64"));

        assertEquals(-1, port.write(bytes(1, 8), 1000));
        UsbHost.Connection.toHost = ByteBuffer.wrap(bytes(0, 64));
        assertNull(port.read(8, 1000));
    }
}
