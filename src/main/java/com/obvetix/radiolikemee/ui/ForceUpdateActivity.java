/*
 * Shows an update prompt screen whose back button can be locked. start puts a hard-update flag and
 * a soft-update URL into the launching intent and opens the screen for a result. onCreate reads
 * both back, keeps the flag for onBackPressed and places a ForceUpdateFragment built from them in
 * the container.
 */
package com.obvetix.radiolikemee.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.obvetix.radiolikemee.ui.fragments.ForceUpdateFragment;

import de.antennemv.extra.R;

public class ForceUpdateActivity extends AppCompatActivity {

    /**
     * Set once from the launching intent in onCreate. It stays false when there is no intent or no
     * flag extra.
     */
    private boolean hardUpdate;

    @Override
    public void onBackPressed() {
        // During a hard update, back presses are swallowed, so the screen cannot be left this way.
        if (!hardUpdate) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);

        Intent intent = getIntent();
        if (intent != null) {
            hardUpdate = intent.getBooleanExtra("keyHardUpdate", false);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(
                    R.id.fragmentContainer,
                    ForceUpdateFragment.newInstance(hardUpdate, intent.getStringExtra("keyUrlSoft")),
                    "forceUpdateFragment");
            // commitAllowingStateLoss does not throw if state was already saved. The fragment is
            // replaced again on every onCreate, including after recreation.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public static void start(Activity activity, boolean hardUpdate, String softUpdateUrl, int requestCode) {
        Intent intent = new Intent(activity, ForceUpdateActivity.class);
        // These extra keys must match the ones read in onCreate.
        intent.putExtra("keyHardUpdate", hardUpdate);
        intent.putExtra("keyUrlSoft", softUpdateUrl);
        // The screen is opened for a result, so the caller gets it in onActivityResult under
        // requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
