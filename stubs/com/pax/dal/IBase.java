// Stand-in for the terminal's device layer (device SDK, served by no registry): only what the app calls.
package com.pax.dal;

public interface IBase {
    ExInfo getBaseExInfo() throws Exception;

    void updateBaseFirmware(String path) throws Exception;

    /** What the docked base reports about itself. */
    class ExInfo {
        private final String pn;
        private final String monitorVersion;

        public ExInfo(String pn, String monitorVersion) {
            this.pn = pn;
            this.monitorVersion = monitorVersion;
        }

        public String getPn() {
            return pn;
        }

        public String getMonitorVersion() {
            return monitorVersion;
        }
    }
}
