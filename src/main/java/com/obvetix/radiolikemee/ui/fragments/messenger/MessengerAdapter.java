/*
 * Feeds a RecyclerView chat screen: a header row at position 0, then text, image, audio and server
 * response rows, each with its own layout and view holder. All rows come from one list whose first
 * entry is a placeholder, so adapter positions and list indexes are the same numbers throughout.
 * The adapter also runs audio playback: a row's play and pause buttons call back through
 * AudioPlaybackListener, the adapter starts or pauses the MusicPlayer and remembers the playing
 * item and holder, and LiveData observers on the player's progress and playing state update or
 * reset that one holder. Image taps and fail icon taps are passed to the presenter with the row's
 * adapter position.
 */
package com.obvetix.radiolikemee.ui.fragments.messenger;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetix.radiolikemee.commons.image.ImageLoader;
import com.obvetix.radiolikemee.music.MusicPlayer;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.AudioItem;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.ImageItem;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.MessengerItem;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.ResponseTextItem;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.TextItem;

import de.antennemv.extra.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class MessengerAdapter extends RecyclerView.Adapter<MessengerAdapter.BaseViewHolder>
        implements AudioPlaybackListener {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; the
     * header is chosen by position, the other types by the item's class.
     */
    private static final int TYPE_HEADER = 0;

    private static final int TYPE_NORMAL = 1;

    private static final int TYPE_IMAGE = 2;

    private static final int TYPE_AUDIO = 3;

    private static final int TYPE_RESPONSE = 4;

    private final LayoutInflater inflater;
    private final MessengerPresenter presenter;

    // The first entry is a null placeholder for the header row.
    private final ArrayList<MessengerItem> items;

    /**
     * A resource format string; onBindViewHolder fills it with the result of
     * MessengerItem.getSimpleDate for each row's date.
     */
    private final String dateFormat;

    /**
     * The given title, or the default header string when the given one is null or empty.
     */
    private final String headerTitle;

    /**
     * The one holder that receives progress updates and shows the pause button; it is moved or
     * cleared in onBindViewHolder as holders are recycled and reset to null when playback stops.
     */
    private AudioViewHolder playingHolder;

    /** The item that plays, which playingHolder shows; null when nothing plays. */
    private MessengerItem playingItem;

    /**
     * Shared player whose progress and playing state are observed in the constructor.
     */
    private final MusicPlayer musicPlayer;

    /**
     * Both observers use the fragment as lifecycle owner, so they receive updates only while the
     * fragment is active and are removed when it is destroyed.
     */
    MessengerAdapter(Fragment fragment, Activity activity,
                     MessengerPresenter presenter, MusicPlayer musicPlayer, String headerTitle) {
        this.inflater = LayoutInflater.from(activity);
        this.presenter = presenter;
        this.musicPlayer = musicPlayer;
        this.items = new ArrayList<>();
        // The placeholder stands for the header; setItems adds it again after clearing so index 0
        // is always the header.
        this.items.add(null);

        this.dateFormat = activity.getString(R.string.messenger_message_date);

        this.headerTitle = TextUtils.isEmpty(headerTitle)
                ? activity.getString(R.string.messenger_header) : headerTitle;

        musicPlayer.getProgress().observe(fragment, progressInfo -> {
            // Progress that arrives while no row is playing, or after the playing row was
            // recycled, is dropped.
            if (playingHolder == null) {
                return;
            }
            // The seek bar's maximum is reset to the track duration on each update, so progress
            // and maximum share one unit and the bar fills as position nears duration.
            playingHolder.seekBar.setMax((int) progressInfo.getDuration());
            int current = (int) progressInfo.getPosition();
            playingHolder.seekBar.setProgress(current);
            playingHolder.playTimeView.setText(formatTime(current));
        });
        musicPlayer.getPlayingState().observe(fragment, isPlaying -> {
            // Any stop or pause reported by the player, not only one started from a row, puts the
            // row back to its play button and forgets the item.
            if (!isPlaying) {
                resetPlayingHolder();
            }
        });
    }

    /**
     * Clears the item first, then switches the holder back to its play button; the holder may
     * already be null after recycling, hence the check.
     */
    private void resetPlayingHolder() {
        playingItem = null;
        if (playingHolder != null) {
            playingHolder.setPlaying(false);
            playingHolder = null;
        }
    }

    /**
     * Formats milliseconds as mm:ss and drops hours: 83000 gives "01:23".
     */
    private static String formatTime(int duration) {
        return String.format(Locale.US, "%02d:%02d", duration / 60000 % 60, duration / 1000 % 60);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Removes the row directly after the given position only when it is a server response, for
     * example with [header, text, response] and position 1 the response at 2 is removed; at the
     * last position nothing happens.
     */
    void removeResponseAfter(int position) {
        if (position + 1 < getItemCount()) {
            MessengerItem item = getItem(position + 1);
            if (item instanceof ResponseTextItem) {
                items.remove(position + 1);
                notifyItemRemoved(position + 1);
            }
        }
    }

    /**
     * Position 0 returns the header placeholder, which is null.
     */
    MessengerItem getItem(int position) {
        return items.get(position);
    }

    /**
     * A copy of the items without the header placeholder, as they are now.
     */
    List<MessengerItem> getMessages() {
        // When only the placeholder is present, the result is an empty list.
        return new ArrayList<>(items.subList(1, items.size()));
    }

    /**
     * The UI is reset before the player is paused, so the later playing-state change finds nothing
     * left to reset.
     */
    @Override
    public void pausePlayback() {
        resetPlayingHolder();
        musicPlayer.pause();
    }

    /**
     * Positions count the header, so the first message sits at 1.
     */
    void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 holds null, so it is matched by position before any instanceof check.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (items.get(position) instanceof ImageItem) {
            return TYPE_IMAGE;
        } else if (items.get(position) instanceof AudioItem) {
            return TYPE_AUDIO;
        } else if (items.get(position) instanceof ResponseTextItem) {
            return TYPE_RESPONSE;
        } else {
            // Every remaining item, TextItem included, gets the text layout.
            return TYPE_NORMAL;
        }
    }

    @Override
    public void playAudio(AudioViewHolder holder, int position) {
        // Pausing first clears the previously playing row, so at most one row shows the pause
        // button. If the item at this position is not audio, playback simply stays paused and no
        // holder is recorded.
        pausePlayback();
        MessengerItem item = items.get(position);
        if (item instanceof AudioItem) {
            String path = ((AudioItem) item).getAudioPath();
            playingHolder = holder;
            playingItem = item;
            // A seek bar left full by an earlier play is rewound to 0; otherwise it keeps its
            // place until the next progress update sets it.
            if (playingHolder.seekBar.getProgress() >= playingHolder.seekBar.getMax()) {
                playingHolder.seekBar.setProgress(0);
            }
            playingHolder.playTimeView.setText(formatTime(0));
            playingHolder.setPlaying(true);

            musicPlayer.play(path);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return new HeaderViewHolder(inflater.inflate(
                        R.layout.item_messenger_header, parent, false));
            case TYPE_NORMAL:
                return new TextViewHolder(inflater.inflate(
                        R.layout.item_messenger_text, parent, false), presenter);
            case TYPE_IMAGE:
                return new ImageViewHolder(inflater.inflate(
                        R.layout.item_messenger_image, parent, false), presenter);
            case TYPE_AUDIO:
                return new AudioViewHolder(inflater.inflate(
                        R.layout.item_messenger_audio, parent, false), this, presenter);
            case TYPE_RESPONSE:
                return new ResponseViewHolder(inflater.inflate(
                        R.layout.item_messenger_response_text, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // The branch matching the holder fills the row's own views; the shared block after it
        // handles progress bar, date and fail icon for any holder whose layout has them.
        MessengerItem item = items.get(position);

        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).titleView.setText(headerTitle);
        } else if (holder instanceof TextViewHolder && item instanceof TextItem) {
            TextViewHolder viewHolder = (TextViewHolder) holder;
            TextItem messageItem = (TextItem) item;
            viewHolder.messageView.setText(messageItem.getText());
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder viewHolder = (ImageViewHolder) holder;
            if (item instanceof ImageItem) {
                ImageItem imageItem = (ImageItem) item;
                if (imageItem.isLoading()) {
                    // An image still being sent is drawn at alpha 165 of 255, about 65 percent, so
                    // it looks dimmed; 255 restores full opacity once loading ends.
                    viewHolder.mainView.getBackground().setAlpha(165);
                    viewHolder.imageView.setImageAlpha(165);
                } else {
                    viewHolder.mainView.getBackground().setAlpha(255);
                    viewHolder.imageView.setImageAlpha(255);
                }
                viewHolder.contentView.setText(imageItem.getText());
                // The image is loaded from the item's path on every bind, because a recycled
                // holder may still show another row's picture.
                ImageLoader.getInstance().loadImage(viewHolder.itemView.getContext(), viewHolder.imageView,
                        imageItem.getImagePath(),
                        false, 0);
            }
        } else if (holder instanceof AudioViewHolder) {
            AudioViewHolder viewHolder = (AudioViewHolder) holder;
            // A holder is reused for other rows: only the playing item's row shows playing and
            // its progress.
            if (viewHolder == playingHolder) playingHolder = null;
            // Example: if the playing row scrolls away and its holder is rebound to another row,
            // the first line clears playingHolder and the second does not restore it, so progress
            // updates stop reaching the wrong row.
            if (item == playingItem) playingHolder = viewHolder;
            viewHolder.setPlaying(viewHolder == playingHolder);
            if (viewHolder != playingHolder) {
                viewHolder.seekBar.setProgress(0);
                viewHolder.playTimeView.setText(formatTime(0));
            }
            // While an audio message is loading, its player controls are swapped for the loading
            // view.
            if (item.isLoading()) {
                viewHolder.loadingView.setVisibility(View.VISIBLE);
                viewHolder.playerView.setVisibility(View.GONE);
            } else {
                viewHolder.loadingView.setVisibility(View.GONE);
                viewHolder.playerView.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof ResponseViewHolder && item instanceof ResponseTextItem) {
            ResponseViewHolder viewHolder = (ResponseViewHolder) holder;
            ResponseTextItem responseItem = (ResponseTextItem) item;
            viewHolder.responseView.setText(responseItem.getText());
        }

        if (holder.progressBar != null) {
            holder.progressBar.setVisibility(item.isLoading() ? View.VISIBLE : View.GONE);
        }
        if (holder.dateView != null) {
            // A null or empty date hides the view with INVISIBLE, which keeps its space so the row
            // does not change height.
            if (TextUtils.isEmpty(item.getDate())) {
                holder.dateView.setVisibility(View.INVISIBLE);
            } else {
                try {
                    String result = String.format(
                            dateFormat, MessengerItem.getSimpleDate(item.getDate()));
                    holder.dateView.setText(result);
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.dateView.setText("00:00");
                }
                holder.dateView.setVisibility(View.VISIBLE);
            }
        }
        if (holder.failIcon != null) {
            // The icon shows only when success is explicitly false; null, meaning no result yet,
            // and true both hide it.
            holder.failIcon.setVisibility(item.getSuccess() != null && !item.getSuccess()
                    ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The return value is the last index, size - 1, whatever position was used: inserting at 1
     * into [header, a, b] returns 3.
     */
    int insertItemAt(int position, MessengerItem item) {
        items.add(position, item);
        notifyItemInserted(position);
        return items.size() - 1;
    }

    /**
     * Returns the new item's position, for example 2 when the list held [header, a].
     */
    int addItem(MessengerItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
        return items.size() - 1;
    }

    /**
     * Updates the model first, then rebinds the visible holder directly rather than through
     * notifyItemChanged; when the row is off screen or no RecyclerView is given, only the model
     * changes and the next bind shows it.
     */
    void updateItem(RecyclerView recyclerView, int position,
                    boolean isLoading, Boolean isSuccess, String date) {
        MessengerItem item = items.get(position);
        item.setLoading(isLoading, isSuccess);
        item.setDate(date);
        if (recyclerView != null) {
            BaseViewHolder viewHolder = (BaseViewHolder)
                    recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                onBindViewHolder(viewHolder, position);
            }
        }
    }

    /**
     * Rebuilds the list with the header placeholder at index 0 and refreshes every row.
     */
    public void setItems(List<MessengerItem> itemList) {
        items.clear();
        items.add(null);
        items.addAll(itemList);
        notifyDataSetChanged();
    }

    private static class HeaderViewHolder extends BaseViewHolder {

        private final TextView titleView;

        private HeaderViewHolder(View itemView) {
            super(itemView, null);
            titleView = itemView.findViewById(R.id.textViewTitle);
        }
    }

    private static class TextViewHolder extends BaseViewHolder {

        private final TextView messageView;

        private TextViewHolder(View itemView, MessengerPresenter presenter) {
            super(itemView, presenter);
            messageView = itemView.findViewById(R.id.textViewUserMessage);
        }
    }

    private static class ResponseViewHolder extends BaseViewHolder {

        private final TextView responseView;

        private ResponseViewHolder(View itemView) {
            super(itemView, null);
            responseView = itemView.findViewById(R.id.textView);
        }
    }

    private static class ImageViewHolder extends BaseViewHolder {

        private final View mainView;
        private final ImageView imageView;
        private final TextView contentView;

        private ImageViewHolder(View itemView, MessengerPresenter presenter) {
            super(itemView, presenter);

            mainView = itemView.findViewById(R.id.mainView);
            imageView = itemView.findViewById(R.id.imageViewUserImage);
            contentView = itemView.findViewById(R.id.textViewContent);

            // The position is read at tap time through getAdapterPosition, so it follows rows that
            // moved after binding.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the image opens it full screen.
                    presenter.showImageFullscreen(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Play and pause clicks are forwarded to the listener, which is the adapter, together with
     * this holder and its current position.
     */
    static class AudioViewHolder extends BaseViewHolder {

        private final View loadingView, playerView;
        private final ImageView playButton, pauseButton;

        private final TextView playTimeView;

        private final SeekBar seekBar;

        private AudioViewHolder(View itemView, AudioPlaybackListener listener,
                                MessengerPresenter presenter) {
            super(itemView, presenter);

            loadingView = itemView.findViewById(R.id.loadingView);
            playerView = itemView.findViewById(R.id.playerView);

            playButton = itemView.findViewById(R.id.buttonPlay);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing the holder itself lets the adapter aim later progress updates at
                    // this row.
                    listener.playAudio(AudioViewHolder.this, getAdapterPosition());
                }
            });

            pauseButton = itemView.findViewById(R.id.buttonPause);
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.pausePlayback();
                }
            });

            playTimeView = itemView.findViewById(R.id.textViewPlayTime);
            // Shows zero time before the first bind or any playback.
            playTimeView.setText(formatTime(0));

            seekBar = itemView.findViewById(R.id.seekBarPlayer);
        }

        /**
         * Shows exactly one of the two buttons, pause while playing and play otherwise.
         */
        private void setPlaying(boolean isPlaying) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up views that only some layouts contain; findViewById gives null for missing ones, and
     * onBindViewHolder checks each for null before use.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {

        private final View progressBar;
        private final TextView dateView;
        private final View failIcon;

        BaseViewHolder(View itemView, MessengerPresenter presenter) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progressBar);
            dateView = itemView.findViewById(R.id.textViewDate);
            failIcon = itemView.findViewById(R.id.failIndicatorView);

            // Fail taps are handled only when the layout has the icon and a presenter was passed
            // in.
            if (failIcon != null && presenter != null) {
                failIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.showFailDialog(getAdapterPosition());
                    }
                });
            }
        }
    }
}
