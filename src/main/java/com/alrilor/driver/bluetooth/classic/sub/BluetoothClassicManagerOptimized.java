package com.alrilor.driver.bluetooth.classic.sub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import com.alrilor.driver.utils.Constants;
import com.alrilor.driver.utils.Logger;
import com.alrilor.driver.utils.ReflectUtils;
import com.alrilor.driver.utils.RingBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Optimized Bluetooth socket manager focusing on device connection and data transfer.
 * <p>
 * This class provides methods to connect to Bluetooth devices over an RFCOMM socket
 * and read/write data through the connection.
 */
public class BluetoothClassicManagerOptimized {

    private static BluetoothClassicManagerOptimized instance = null;

    /**
     * Logging identifier for this class
     */
    private final String TAG = "BluetoothClassicManagerOptimized";

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /* Bluetooth connection state flags */
    private boolean connected = false;
    private boolean receiverRegistered = false;

    /* Bluetooth communication components */
    private BluetoothSocket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private BluetoothDevice device = null;

    /* Receiver for Bluetooth events */
    private BluetoothReceiver receiver = null;
    private HandlerThread handlerThread = null;

    private Context context;

    byte[] readBuffer = new byte[1024];

    /* Buffer for storing received data */
    private RingBuffer buffer = null;

    /* PIN used for pairing */
    private String pin = "";

    /**
     * Private constructor that initializes the context and ring buffer.
     *
     * @param context Application context for system service access
     */
    private BluetoothClassicManagerOptimized(Context context) {
        this.context = context;
        if (buffer == null) {
            buffer = new RingBuffer(4096);
        }
    }

    /**
     * Get singleton instance of BluetoothClassicManagerOptimized.
     * Uses the application context.
     *
     * @param context Context used to init
     * @return Singleton instance
     */
    public static BluetoothClassicManagerOptimized getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothClassicManagerOptimized(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Check if Bluetooth adapter is enabled
     *
     * @return true if Bluetooth is enabled, false otherwise
     */
    private boolean isAdapterEnabled() {
        if (adapter == null) {
            Logger.error(TAG, "mBluetoothAdapter not initialized");
        }
        return adapter.isEnabled();
    }

    private boolean hasAdapter() {
        return adapter != null;
    }

    /**
     * Cancel ongoing Bluetooth device discovery
     *
     * @return true if discovery was canceled successfully
     */
    private boolean cancelDiscovery() {
        if (adapter == null) {
            Logger.error(TAG, "mBluetoothAdapter not initialized");
        }
        return adapter.cancelDiscovery();
    }

    /**
     * Check if Bluetooth adapter is currently discovering devices
     *
     * @return true if currently discovering devices
     */
    private boolean isDiscovering() {
        if (adapter == null) {
            Logger.error(TAG, "mBluetoothAdapter not initialized");
        }
        return adapter.isDiscovering();
    }

    /**
     * Register broadcast receiver to handle Bluetooth events
     * Uses a separate thread for handling Bluetooth broadcasts
     */
    private void registerReceiver() {
        if (!receiverRegistered) {
            receiver = new BluetoothReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            handlerThread = new HandlerThread("BluetoothReceiverThread");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());
            context.registerReceiver(receiver, filter, null, handler);
            receiverRegistered = true;
        } else {
            Logger.warn(TAG, "Not necessary , BluetoothReceiver has registered");
        }
    }

    /**
     * Unregister the Bluetooth broadcast receiver
     */
    private void unregisterReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            handlerThread.quitSafely();
            receiverRegistered = false;
        }
    }

    /**
     * Read data from the Bluetooth device
     *
     * @param len       Number of bytes to read
     * @param buf       Buffer to store the read data
     * @param timeoutMs Maximum time to wait for data in milliseconds
     * @return Number of bytes read, or -1 if reading failed
     */
    public int read(int len, byte[] buf, int timeoutMs) {
        int readLen = 0;
        if (len > available()) {
            long start = System.currentTimeMillis();
            while (true) {
                try {
                    if ((System.currentTimeMillis() - start < timeoutMs)
                            && inputStream.available() > 0) {
                        int readL = inputStream.read(readBuffer);
                        Logger.info(TAG, "readLen = " + readL);

                        if (readL > 0) {
                            readLen += readL;
                            buffer.write(readBuffer, 0, readL);
                        }

                        if (available() >= len) {
                            break;
                        }

                    } else if (System.currentTimeMillis() - start >= timeoutMs) {
                        break;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }
            }

            if (available() < len) {
                return -1;
            }
        }
        buffer.read(buf);
        return len;
    }

    /**
     * Connect to a Bluetooth device
     *
     * @param mac            MAC address of the device to connect to
     * @param timeoutMilli   Maximum time to wait for connection
     * @param timeUnit       Time unit for the timeout
     * @return Connection result code (0: success, -1: failed, -2: timeout, -3: invalid BT address, -4: BT not initialized, -5: Bluetooth is not enable)
     */
    public int connect(String mac, long timeoutMilli, TimeUnit timeUnit) {

        if (!hasAdapter()) {
            return -4;
        }

        if (!isAdapterEnabled()) {
            return -5;
        }

        /* Cancel discovery before connecting */
        if (isDiscovering()) {
            cancelDiscovery();
        }

        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            return -3;
        }

        if (socket != null) {
            disconnect();
        }

        registerReceiver();

        device = adapter.getRemoteDevice(mac);
        pairDevice(device, pin);


        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Boolean res = executor
                    .submit(new ConnectCallable())
                    .get(timeoutMilli, timeUnit);

            return res == null ? -1 : (res ? 0 : -1);

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            return -2;
        } finally {
            executor.shutdown();
        }
        return -1;
    }

    /**
     * Attempts to pair with a Bluetooth device using the provided PIN.
     * This method checks if the device is already paired. If not, it uses reflection
     * to programmatically set the PIN and initiate the bonding process.
     *
     * @param device The BluetoothDevice object to pair with
     * @param pin The PIN code to use for pairing
     * @return true if the pairing process was initiated successfully,
     *         false if the device was already paired or an exception occurred during the pairing process
     */
    public boolean pairDevice(BluetoothDevice device,String pin) {
        boolean ret = false;
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            try {
                Logger.info("pairdDevice", "NOT BOND_BONDED");
                ReflectUtils.setPin(device.getClass(), device, pin); // 手机和蓝牙采集器配对
                ReflectUtils.createBond(device.getClass(), device);
                ret = true;
            } catch (Exception e) {
                Logger.info("pairdDevice", "setPiN failed!");
                e.printStackTrace();
            }
        } else {
            Logger.info("paird", "HAS BOND_BONDED");
        }
        return ret;
    }

    /**
     * Write data to the Bluetooth device
     *
     * @param buff      Data to write
     * @param timeoutMs Timeout (not used)
     * @return true if write was successful, false otherwise
     */
    public boolean write(byte[] buff, int timeoutMs) {
        try {
            if (outputStream != null) {
                outputStream.write(buff);
                outputStream.flush();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Get the number of bytes available in the buffer
     *
     * @return Number of bytes available
     */
    public int available() {
        return buffer.size();
    }

    /**
     * Clear the data buffer
     */
    public void clear() {
        buffer.clear();
    }

    /**
     * Close the Bluetooth connection and release resources
     */
    public void disconnect() {
        if (socket != null) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        unregisterReceiver();
        connected = false;
    }

    /**
     * Release resources (placeholder method)
     *
     * @return 0 on success
     */
    public int release() {
        return 0;
    }

    /**
     * Callable implementation for asynchronous Bluetooth socket connection
     */
    private class ConnectCallable implements Callable<Boolean> {
        @Override
        public Boolean call() throws Exception {
            try {
                /* Open an insecure RFCOMM socket to the device */
                socket = device.createInsecureRfcommSocketToServiceRecord(
                        Constants.SERIAL_PORT_UUID);

                /* Connect to the device */
                socket.connect();

                /* Get input/output streams from the socket */
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                connected = true;

            } catch (IOException e) {
                e.printStackTrace();
                connected = false;
                if (socket != null) socket.close();
            }
            return connected;
        }
    }


    /**
     * Broadcast receiver for Bluetooth device events.
     * Handles connection state changes and pairing requests.
     */
    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                Logger.info(TAG, "ACTION_ACL_CONNECTED : "
                        + (device.getName() == null ? "no_name" : device.getName()));

                if (device.getAddress().equals(BluetoothClassicManagerOptimized.this.device.getAddress())) {
                    connected = true;
                }

            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                Logger.info(TAG, "ACTION_ACL_DISCONNECTED : "
                        + (device.getName() == null ? "no_name" : device.getName()));

                if (device.getAddress().equals(BluetoothClassicManagerOptimized.this.device.getAddress())) {
                    connected = false;
                }

            } else if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                Logger.info(TAG, "PAIRING_REQUEST");

                if (device.getAddress().equals(BluetoothClassicManagerOptimized.this.device.getAddress())) {
                    try {
                        ReflectUtils.setPin(device.getClass(), device, pin);
                        ReflectUtils.setPairingConfirmation(device.getClass(),
                                device, true);
                        ReflectUtils.cancelPairingUserInput(device.getClass(),
                                device);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
                    case BluetoothDevice.BOND_NONE:
                        Logger.info(TAG, "BOND_NONE");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Logger.info(TAG, "BOND_BONDED");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Logger.info(TAG, "BOND_BONDING");
                        break;
                }
            }
        }
    }
}
