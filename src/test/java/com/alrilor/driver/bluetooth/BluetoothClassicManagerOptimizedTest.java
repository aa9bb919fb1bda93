/*
 * Drives BluetoothClassicManagerOptimized under Robolectric's shadow Bluetooth adapter. It checks
 * the manager's return codes, the bytes it moves over the socket and how it reacts to system
 * broadcasts. Each test starts from setUp, which clears the manager's static instance and enables
 * the adapter. In the tests that transfer or react to broadcasts, connect therefore comes first.
 * The manager's private device, socket and connected fields are read by reflection to reach the
 * shadows behind them.
 */
package com.alrilor.driver.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.alrilor.driver.bluetooth.classic.sub.BluetoothClassicManagerOptimized;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BluetoothClassicManagerOptimizedTest {

    private static final String MAC = "00:11:22:33:44:55";

    private final Application context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothClassicManagerOptimized manager;

    @Before
    public void setUp() {
        // a new manager on this test's application and adapter
        ReflectionHelpers.setStaticField(BluetoothClassicManagerOptimized.class, "instance", null);
        manager = BluetoothClassicManagerOptimized.getInstance(context);
        // The adapter is enabled after getInstance because connect returns -5 on a disabled
        // adapter, as the second test shows.
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void connectsPairsAndTransfers() throws Exception {
        assertEquals(0, manager.connect(MAC, 5, TimeUnit.SECONDS));
        BluetoothDevice device = ReflectionHelpers.getField(manager, "device");
        // The shadow device records the pin used when bonding, and the test expects an empty one.
        assertArrayEquals("paired with its pin", new byte[0], shadowOf(device).getPin());
        BluetoothSocket socket = ReflectionHelpers.getField(manager, "socket");

        assertTrue(manager.write("AT+READ".getBytes(), 1000));
        byte[] sent = new byte[7];
        // The shadow socket's output sink holds what write pushed, and all seven bytes of the
        // command must be there.
        assertEquals(7, shadowOf(socket).getOutputStreamSink().read(sent));
        assertEquals("AT+READ", new String(sent));

        shadowOf(socket).getInputStreamFeeder().write("OK1234".getBytes());
        byte[] reply = new byte[2];
        // Six bytes are fed and two are read, so "OK" comes back and 6 - 2 = 4 stay buffered until
        // clear drops them.
        assertEquals(2, manager.read(2, reply, 1000));
        assertEquals("OK", new String(reply));
        assertEquals(4, manager.available());
        manager.clear();
        assertEquals(0, manager.available());
        // With the buffer empty, a 50 ms read runs out of time and gives -1 instead of waiting for
        // more.
        assertEquals("nothing more came", -1, manager.read(2, reply, 50));

        manager.disconnect();
        assertFalse(socket.isConnected());
        assertEquals(0, manager.release());
    }

    @Test
    public void connectRefusesABadAddressAndADisabledAdapter() {
        // An address of three octets instead of six is refused with -3 while the adapter is still
        // enabled.
        assertEquals(-3, manager.connect("00:11:22", 5, TimeUnit.SECONDS));

        shadowOf(adapter).setEnabled(false);
        assertEquals(-5, manager.connect(MAC, 5, TimeUnit.SECONDS));
    }

    @Test
    public void receiverFollowsItsOwnDeviceAndAnswersPairing() throws Exception {
        assertEquals(0, manager.connect(MAC, 5, TimeUnit.SECONDS));
        BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:BB");

        // The broadcasts for another address come first, so the later asserts show they neither
        // end the connection nor get a pairing answer.
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, other);
        broadcast(BluetoothDevice.ACTION_PAIRING_REQUEST, other);
        BluetoothDevice own = adapter.getRemoteDevice(MAC);
        broadcast(BluetoothDevice.ACTION_PAIRING_REQUEST, own);
        await(() -> Boolean.TRUE.equals(shadowOf(own).getPairingConfirmation()));
        assertNull("another device's request is not answered", shadowOf(other).getPairingConfirmation());
        assertTrue(connected());

        // An ACL disconnect for the manager's own MAC must clear connected, and an ACL connect
        // must set it again.
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, adapter.getRemoteDevice(MAC));
        await(() -> !connected());
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, adapter.getRemoteDevice(MAC));
        await(this::connected);
    }

    private void broadcast(String action, BluetoothDevice device) {
        context.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private boolean connected() {
        return ReflectionHelpers.getField(manager, "connected");
    }

    /** The receiver runs on its own thread: waits up to two seconds for what it does. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 10 ms give the two seconds, and the final check repeats the condition so
        // that a timeout fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
