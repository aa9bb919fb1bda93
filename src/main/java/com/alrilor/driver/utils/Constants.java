package com.alrilor.driver.utils;

import java.util.UUID;

public class Constants {

    /**
     * The Serial Port Profile, which the readers' Bluetooth SPP link offers.
     */
    public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
