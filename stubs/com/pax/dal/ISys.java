// Stand-in for the terminal's device layer (device SDK, served by no registry): only what the app calls.
package com.pax.dal;

public interface ISys {
    int installApp(String path) throws Exception;

    void updateFirmware(String path) throws Exception;

    boolean isOnBase() throws Exception;
}
