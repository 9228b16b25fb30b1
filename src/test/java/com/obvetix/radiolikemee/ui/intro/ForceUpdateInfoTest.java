/*
 * Builds a ForceUpdate from JSON with given required and recommended version codes and fixed URLs,
 * then checks which ForceUpdateInfo getForceUpdateInfo returns for it.
 */
package com.obvetix.radiolikemee.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;
import com.obvetix.radiolikemee.commons.AlarmDefaults;
import com.obvetix.radiolikemee.ui.intro.support.ForceUpdateInfoKtKt;
import com.obvetix.regiocastapi.model.ForceUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which update the intro offers to the installed version (226). */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ForceUpdateInfo offer(int required, int recommended) {
        // Gson's lenient parsing accepts the unquoted keys and the single-quoted URLs.
        ForceUpdate forceUpdate = new Gson().fromJson("{requiredVersion:{versionCode:" + required + "},recommendedVersion:{versionCode:"
                + recommended + "},requiredUrl:{url:'req'},recommendedUrl:{url:'rec'}}", ForceUpdate.class);
        return ForceUpdateInfoKtKt.getForceUpdateInfo(forceUpdate, app);
    }

    @Test
    public void aRequiredVersionAboveTheAppsIsAHardUpdate() {
        // 227 is above 226, so the update is hard and points to the required URL, whatever the
        // recommended version is.
        assertEquals(new ForceUpdateInfo(true, "req"), offer(227, 230));
    }

    @Test
    public void aRecommendedVersionIsASoftUpdateUntilNotWantedAgain() {
        // A required 226 is not above the installed version, so the recommended 230 gives a soft
        // update with its own URL; once the prompt is suppressed, nothing is offered.
        assertEquals(new ForceUpdateInfo(false, "rec"), offer(226, 230));
        AlarmDefaults.setUpdatePromptSuppressed(app, true);
        assertNull(offer(226, 230));
    }

    @Test
    public void theAppsOwnVersionNeedsNoUpdate() {
        assertNull(offer(226, 226));
    }
}
