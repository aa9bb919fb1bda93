package com.alrilor.driver.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the serial device files of this machine: the kernel lists its tty drivers in
 * /proc/tty/drivers, and a driver of type "serial" names the path that its device files start with.
 */
public class SerialPortFinder {

    private static final String TAG = "SerialPortFinder";

    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/tty/drivers"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // name, device root, major, minor range, type
                String[] columns = line.trim().split(" +");
                if (columns.length >= 5 && columns[columns.length - 1].equals("serial")) {
                    String root = columns[1];
                    File[] files = new File(root).getParentFile().listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (file.getAbsolutePath().startsWith(root)) {
                                paths.add(file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, "cannot read the tty drivers: " + e);
        }
        return paths.toArray(new String[0]);
    }
}
