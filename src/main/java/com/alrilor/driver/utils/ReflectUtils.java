/*
 * Each method looks up a public method of btClass by its name and parameter types, invokes it on
 * device and unboxes the Boolean it returns. If btClass does not declare that method, getMethod
 * throws NoSuchMethodException, and that exception also reaches the caller.
 */
package com.alrilor.driver.utils;

import android.bluetooth.BluetoothDevice;

/**
 * Calls BluetoothDevice's pairing methods by reflection. Each lets the method's exception out, for
 * the caller to catch.
 */
public class ReflectUtils {

    public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) throws Exception {
        // The pin text is turned into bytes with the platform's default charset before it is
        // passed on.
        return (Boolean) btClass.getMethod("setPin", byte[].class).invoke(device, pin.getBytes());
    }

    public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        return (Boolean) btClass.getMethod("createBond").invoke(device);
    }

    public static boolean setPairingConfirmation(Class<?> btClass, BluetoothDevice device, boolean confirm)
            throws Exception {
        return (Boolean) btClass.getMethod("setPairingConfirmation", boolean.class).invoke(device, confirm);
    }

    public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice device) throws Exception {
        return (Boolean) btClass.getMethod("cancelPairingUserInput").invoke(device);
    }
}
