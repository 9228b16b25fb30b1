package com.obvetix.radiolikemee.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvetix.radiolikemee.ViewIds;
import com.obvetix.radiolikemee.music.EpisodeProgressStore;
import com.obvetix.radiolikemee.ui.podcast.series.PodcastEpisodeAdapter;
import com.obvetix.radiolikemee.ui.podcast.series.PodcastSeriesActions;
import com.obvetix.radiolikemee.ui.podcast.series.PodcastSeriesEpisode;
import com.obvetix.radiolikemee.ui.podcast.series.Progress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The listening progress of podcast episodes: the heard flag and the rows' position bar. */
@RunWith(RobolectricTestRunner.class)
public class PodcastProgressTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void heardIsKeptAcrossARestartAndAnnounced() {
        List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("episode_podcast_heard"));

        new EpisodeProgressStore(app).setHeard("ms-1", true);
        shadowOf(Looper.getMainLooper()).idle();

        // A new store, as after a restart.
        assertEquals(Boolean.TRUE, new EpisodeProgressStore(app).isHeard("ms-1"));
        assertEquals(1, heard.size());
        assertEquals("ms-1", heard.get(0).getStringExtra("episode_heard_id"));
        assertTrue(heard.get(0).getBooleanExtra("episode_heard", false));
    }

    @Test
    public void positionBarShowsThePercentOfTheEpisode() {
        PodcastSeriesEpisode playing = new PodcastSeriesEpisode("ms-1", "Monday", 1, "0:06", "2024-01-01", 6, null);
        PodcastSeriesEpisode completed = new PodcastSeriesEpisode("ms-2", "Tuesday", 2, "0:05", "2024-01-02", 5, null);
        completed.setCompleted(true);
        PodcastEpisodeAdapter adapter = new PodcastEpisodeAdapter(new PodcastSeriesActions() {
            @Override public int getEpisodeProgress(String id) {
                // 3 s of the 6 s episode
                return Progress.toPercent(3000L, 6000L);
            }
            @Override public void openEpisode(String id) { }
            @Override public void togglePlayback(String mediaId) { }
            @Override public void downloadEpisode(PodcastSeriesEpisode media) { }
            @Override public void cancelDownload(PodcastSeriesEpisode media) { }
            @Override public void showDeleteDialog(PodcastSeriesEpisode media) { }
        });
        adapter.setEpisodes(Arrays.asList(playing, completed));
        FrameLayout parent = new FrameLayout(app);

        PodcastEpisodeAdapter.EpisodeViewHolder row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 0);
        ProgressBar bar = row.itemView.findViewById(ViewIds.progressBarPosition);
        assertEquals(100, bar.getMax());
        assertEquals(50, bar.getProgress());

        adapter.onBindViewHolder(row, 1);
        assertEquals(100, bar.getProgress());
    }
}
