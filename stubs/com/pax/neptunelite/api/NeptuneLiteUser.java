// Stand-in for the terminal's device layer (device SDK, served by no registry): this class plays the
// terminal. No base is docked until a test or a run calls dockBase. An install takes a package file
// that exists and refuses a missing one; a base update makes the docked base report the package's
// file name as its firmware version.
package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IBase;
import com.pax.dal.IDAL;
import com.pax.dal.ISys;

import java.io.File;
import java.io.FileNotFoundException;

public class NeptuneLiteUser implements IDAL, ISys {
    private static final NeptuneLiteUser INSTANCE = new NeptuneLiteUser();
    private static volatile Base base;

    public static NeptuneLiteUser getInstance() {
        return INSTANCE;
    }

    /** Docks a base with this model and firmware version; null takes the terminal off its base. */
    public static void dockBase(String pn, String monitorVersion) {
        base = pn == null ? null : new Base(new IBase.ExInfo(pn, monitorVersion));
    }

    public IDAL getDal(Context context) {
        return this;
    }

    @Override
    public ISys getSys() {
        return this;
    }

    @Override
    public IBase getBase() {
        return base;
    }

    @Override
    public int installApp(String path) {
        return new File(path).isFile() ? 0 : -1;
    }

    @Override
    public void updateFirmware(String path) throws FileNotFoundException {
        requireFile(path);
    }

    @Override
    public boolean isOnBase() {
        return base != null;
    }

    private static File requireFile(String path) throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile()) throw new FileNotFoundException("Package not found: " + path);
        return file;
    }

    private static class Base implements IBase {
        private volatile ExInfo info;

        Base(ExInfo info) {
            this.info = info;
        }

        @Override
        public ExInfo getBaseExInfo() {
            return info;
        }

        @Override
        public void updateBaseFirmware(String path) throws FileNotFoundException {
            info = new ExInfo(info.getPn(), requireFile(path).getName());
        }
    }
}
