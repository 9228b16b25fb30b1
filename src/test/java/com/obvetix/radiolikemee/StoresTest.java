package com.obvetix.radiolikemee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.obvetix.radiolikemee.commons.AlarmDefaults;
import com.obvetix.radiolikemee.preferences.DataStore;
import com.obvetix.radiolikemee.preferences.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valueStoredByOneInstanceIsReadByAnother() {
        new PreferenceStore(context, "test.store", new Gson()).put("counter", 3);
        PreferenceStore reader = new PreferenceStore(context, "test.store", new Gson());
        assertEquals(Integer.valueOf(3), reader.get("counter", Integer.class));
        reader.put("counter", null);
        assertNull(new PreferenceStore(context, "test.store", new Gson()).get("counter", Integer.class));
    }

    @Test
    public void alarmMigrationFlagIsReadUnderTheNameItIsWritten() {
        assertFalse(AlarmDefaults.isAlarmMigrationDone(context));
        AlarmDefaults.setAlarmMigrationDone(context, true);
        assertTrue(AlarmDefaults.isAlarmMigrationDone(context));
    }

    @Test
    public void updatePromptSuppressionIsReadUnderTheNameItIsWritten() {
        AlarmDefaults.setUpdatePromptSuppressed(context, true);
        assertTrue(AlarmDefaults.isUpdatePromptSuppressed(context));
    }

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
        assertEquals(Integer.valueOf(2), new DataStore("test.counters", new Gson()).get("ads", Integer.class));
        DataStore.AppInitializer.initialize();
        assertNull(new DataStore("test.counters", new Gson()).get("ads", Integer.class));
    }
}
