package com.alrilor.driver.utils;

/**
 * Conversion between bytes and hex text.
 */
public class HexDump {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * "0A1b" gives {0x0A, 0x1B}; each pair of hex digits is one byte.
     */
    public static byte[] hexStringToByteArray(String s) {
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) ((Character.digit(s.charAt(2 * i), 16) << 4)
                    + Character.digit(s.charAt(2 * i + 1), 16));
        }
        return data;
    }

    public static String toHexString(byte[] array) {
        char[] text = new char[array.length * 2];
        for (int i = 0; i < array.length; i++) {
            text[2 * i] = HEX_DIGITS[(array[i] >> 4) & 0x0F];
            text[2 * i + 1] = HEX_DIGITS[array[i] & 0x0F];
        }
        return new String(text);
    }
}
