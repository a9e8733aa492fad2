/*
 * Static client state for the latest permission check. ClientKeybind's tick polls it, and
 * EntityEditorScreen reads canFull and canName from it.
 */
package com.galrifen.qce.client;

public class ClientPermissionState {
    public static boolean canOpen = false;
    public static boolean canFull = false;
    public static boolean canName = false;
    public static boolean waiting = false;
    public static long lastCheck = 0L;
    public static long startTime = 0L;
    public static boolean responded = false;
    public static String reason = "Unknown";
}
