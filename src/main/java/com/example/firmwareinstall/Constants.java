/*
 * Action codes that pick which install step AsyncFirmwareUpdate runs.
 */
package com.example.firmwareinstall;

public class Constants {
    static final int INSTALL_APK = 0;
    static final int INSTALL_FIRMWARE = 1;
    static final int UPDATE_BP60A = 2;
}
