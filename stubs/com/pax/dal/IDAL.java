// Stand-in for the terminal's device layer (device SDK, served by no registry): only what the app calls.
package com.pax.dal;

public interface IDAL {
    ISys getSys() throws Exception;

    IBase getBase() throws Exception;
}
