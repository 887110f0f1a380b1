package com.example.firmwareinstall;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.pax.neptunelite.api.NeptuneLiteUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String firmwareText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.firmwareInfo)).getText().toString();
    }

    @Test
    public void mainScreenShowsTheDockedBase() {
        NeptuneLiteUser.dockBase(null, null);
        assertEquals("No base detected\n", firmwareText(Robolectric.setupActivity(MainActivity.class)));

        NeptuneLiteUser.dockBase("BP60A", "V1.02");
        assertEquals("Base Model: BP60A\nBase Firmware Version: V1.02\n",
                firmwareText(Robolectric.setupActivity(MainActivity.class)));
    }
}
