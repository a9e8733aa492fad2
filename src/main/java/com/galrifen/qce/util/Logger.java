/*
 * Writes log lines to standard output as "[HH:mm:ss] QCE | Level | message". Info, warn and error
 * each print only while their own ServerConfig switch returns true; fatal has no switch.
 */
package com.galrifen.qce.util;

import com.galrifen.qce.config.ServerConfig;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class Logger {  // Prints timestamped messages to standard output

    private static final String PREFIX = " QCE | ";

    /**
     * Uses local wall-clock time with two digits per field, so 9:05:03 becomes "[09:05:03]".
     */
    private static String timestamp() {
        LocalTime currentTime = LocalTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
        // Format the time as hour:minute:second and return it
        return "[" + currentTime.format(formatter) + "]";
    }

    public static void info(String message) {
        if (ServerConfig.Info.get()) {
            System.out.println(timestamp() + PREFIX + "Info | " + message);
        }
    }

    public static void warn(String message) {
        if (ServerConfig.Warn.get()) {
            System.out.println(timestamp() + PREFIX + "Warn | " + message);
        }
    }

    public static void error(String message) {
        if (ServerConfig.Error.get()) {
            System.out.println(timestamp() + PREFIX + "Error | " + message);
        }
    }

    /**
     * Prints unconditionally, so fatal messages appear even when the other three switches are off.
     */
    public static void fatal(String message) {
        System.out.println(timestamp() + PREFIX + "Fatal | " + message);
    }

}
