/*
 * Checks two preference stores in Robolectric. AlarmDefaults.reset clears the cached start page
 * and weather image but keeps the alarms JSON. A DataStore value is read back by a new instance
 * with the same name until the app initializer runs, after which it is gone.
 */
package com.obvetix.radiolikemee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.obvetix.radiolikemee.commons.AlarmDefaults;
import com.obvetix.radiolikemee.preferences.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void baseResetDropsCachedContentButKeepsAlarms() {
        AlarmDefaults.setAlarmsJson(context, "[]");
        AlarmDefaults.saveStartPage(context, "{}");
        AlarmDefaults.setWeatherImage(context, "http://img");
        AlarmDefaults.reset(context, null);
        assertNull(AlarmDefaults.getStartPage(context));
        assertNull(AlarmDefaults.getWeatherImageUrl(context));
        assertEquals("[]", AlarmDefaults.getAlarmsJson(context));
    }

    @Test
    public void dataStoreValuesLastOneAppRun() {
        new DataStore("test.counters", new Gson()).put("ads", 2);
        // A fresh instance with the same name sees the value, so the value lives outside any one
        // DataStore object.
        assertEquals(Integer.valueOf(2), new DataStore("test.counters", new Gson()).get("ads", Integer.class));
        // After the initializer runs, a new instance finds nothing under the same key.
        DataStore.AppInitializer.initialize();
        assertNull(new DataStore("test.counters", new Gson()).get("ads", Integer.class));
    }
}
