package com.obvetix.radiolikemee.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvetix.radiolikemee.commons.image.ImageLoader;
import com.obvetix.radiolikemee.model.ChannelItem;
import com.obvetix.radiolikemee.music.config.EnableTapsHandler;
import com.obvetix.radiolikemee.parse.Logger;
import com.obvetix.radiolikemee.parse.NetworkUtils;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

import java.util.ArrayList;

/**
 * Grid of channels for an alarm. At most the one tile whose flow id equals selectedId is marked.
 */
public class AlarmChannelDataAdapter extends RecyclerView.Adapter<AlarmChannelDataAdapter.SingleItemRowHolder> {

    private ArrayList<ChannelItem> channels;
    private Context context;
    private int itemWidth;
    private int itemHeight;
    private ChannelClickListener listener;
    private String selectedId;

    public AlarmChannelDataAdapter(Context context, ArrayList<ChannelItem> channels, String flowId, int itemWidth, int itemHeight) {
        this.channels = channels;
        this.context = context;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
        // The starting selection is the given flow id. If it matches no channel, nothing is
        // marked.
        this.selectedId = flowId;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != channels ? channels.size() : 0);
    }

    @Override
    public void onBindViewHolder(AlarmChannelDataAdapter.SingleItemRowHolder holder, int i) {
        final ChannelItem singleItem = channels.get(i);

        // Titles show only while EnableTapsHandler.isEnabled() is true.
        holder.titleTV.setVisibility(EnableTapsHandler.isEnabled() ? View.VISIBLE : View.GONE);
        holder.titleTV.setText(singleItem.getName());
        NetworkUtils.applyTextStyle(holder.titleTV);
        Logger.debug("Title", "onBindViewHolder: " + holder.titleTV.toString());
        // TextUtils.equals treats two nulls as equal, so a null selectedId marks any channel whose
        // flow id is null.
        holder.selectedImage.setVisibility(TextUtils.equals(selectedId, singleItem.getFlowId()) ? View.VISIBLE : View.GONE);

        int size = holder.itemView.getContext().getResources().getInteger(R.integer.alarm_image_size);
        ImageLoader.getInstance().loadImage(context, holder.itemImage, singleItem.getImageUrl(), false, context.getResources().getBoolean(R.bool.RoundedCorners), R.dimen.round_corner_radius, size);

        holder.itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection changes and every row is redrawn before the listener runs, so the
                // previous mark clears.
                selectedId = singleItem.getFlowId();
                notifyDataSetChanged();
                listener.onChannelClicked(view, singleItem);
            }
        });
    }

    @Override
    public AlarmChannelDataAdapter.SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view is inflated with no parent, so its root layout params are ignored. The
        // container is sized explicitly below.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_recycler_item, null);

        View container = view.findViewById(R.id.item_container);
        // Every tile gets the constructor's width and height, plus a 3 dp gap on the right and
        // bottom.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams.setMargins(0, 0, NetworkUtils.dpToPx(viewGroup.getContext(), 3), NetworkUtils.dpToPx(viewGroup.getContext(), 3));
        container.setLayoutParams(layoutParams);

        return new AlarmChannelDataAdapter.SingleItemRowHolder(view);
    }

    public void setListener(ChannelClickListener listener) {
        this.listener = listener;
    }

    public interface ChannelClickListener {
        void onChannelClicked(View view, ChannelItem channel);
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.single_item_image)
        protected ImageView itemImage;

        @BindView(R.id.stream_selected_image)
        protected ImageView selectedImage;

        @BindView(R.id.item_title)
        CustomTextView titleTV;


        public SingleItemRowHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
