/*
 * Lists the alarm tones fetched for the user's postal code, plays one preview at a time, and
 * returns the chosen tone to the screen that opened this one. onCreateView reads the result
 * receiver and the current tone from the arguments, then starts the request. The response builds a
 * TonesAdapter that is given that tone and this fragment as both listeners. The preview
 * MediaPlayer is shared state: starting a preview, selecting a tone, clearing the icon and
 * destroying the view all call stopPreview first, so at most one player exists at a time.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.tones;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetix.radiolikemee.api.ApiRequests;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.model.Tone;
import com.obvetix.radiolikemee.parse.Logger;
import com.obvetix.radiolikemee.ui.adapters.TonesAdapter;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;

import de.antennemv.extra.R;

/**
 * Lists the backend's alarm tones. The icon of a row plays the tone as a preview; tapping a row
 * sends the tone back through the ToneResultReceiver from the arguments and goes back.
 */
public class SelectToneFragment extends BaseMainFragment
        implements TonesAdapter.ToneSelectedListener, TonesAdapter.ToneIconListener {

    /**
     * Read from the arguments under "toneReceiver". If the opener passed none, a selection is not
     * reported.
     */
    private ToneResultReceiver toneReceiver;
    private Tone selectedTone;
    private RecyclerView recycler;
    /**
     * At most one preview player is held at a time; it is released and nulled before a new one is
     * made.
     */
    private MediaPlayer preview;

    public static BaseMainFragment newInstance(Bundle args) {
        SelectToneFragment fragment = new SelectToneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called, and that is where the menu gets
        // cleared.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_tone, container, false);
        recycler = view.findViewById(R.id.recycler_view_tones);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        if (getArguments() != null) {
            toneReceiver = getArguments().getParcelable("toneReceiver");
            selectedTone = getArguments().getParcelable("selectedTone");
        }
        Bundle params = new Bundle();
        params.putString("postalCode", UserPreferences.getInstance(getActivity()).getZipCode());
        // showLoading and hideLoading go through the host and do nothing while no host is
        // attached.
        showLoading();
        ApiRequests.requestTones(getActivity(), params, response -> {
            hideLoading();
            // The response can arrive after onDestroyView has nulled recycler. In that case it is
            // dropped instead of touching a destroyed view, though hideLoading has already run.
            if (recycler != null && response != null && response.getData() != null) {
                recycler.setAdapter(new TonesAdapter(Tone.fromList(response.getData().getTones()), selectedTone, this, this));
            }
        }, error -> {
            // On error the list stays without an adapter; the error is only logged.
            hideLoading();
            Logger.log("SelectToneFragment", String.valueOf(error.getMessage()));
        }, getRequestTag());
        return view;
    }

    @Override
    public void onToneSelected(Tone tone) {
        stopPreview();
        Bundle bundle = new Bundle();
        bundle.putParcelable("selectedTone", tone);
        if (toneReceiver != null) {
            // Sends result code 1 with the tone under "selectedTone", the same key this fragment
            // reads its starting tone from.
            toneReceiver.send(1, bundle);
        }
        if (getActivity() != null) {
            // Going back closes this screen once the result has been sent.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onIconClicked(View view, Tone tone, int position) {
        stopPreview();
        if (tone.getUrl() != null) {
            // MediaPlayer.create returns a prepared player, or null if creation fails; hence the
            // null check. A tone without a URL only stops the current preview.
            preview = MediaPlayer.create(getActivity(), Uri.parse(tone.getUrl()));
            if (preview != null) {
                preview.start();
            }
        }
    }

    @Override
    public void clearIconSelection() {
        stopPreview();
    }

    private void stopPreview() {
        if (preview != null) {
            // release frees the player, and nulling it marks that nothing is playing.
            preview.release();
            preview = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // super runs first, then clear removes every item, including any added by the host or
        // other fragments while this screen shows.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like back.
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The preview is released together with the view, so it stops playing when the screen
        // closes.
        stopPreview();
        recycler = null;
    }
}
