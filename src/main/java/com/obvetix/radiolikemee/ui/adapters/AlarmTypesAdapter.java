package com.obvetix.radiolikemee.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvetix.radiolikemee.commons.AlarmDefaults;
import com.obvetix.radiolikemee.commons.image.ImageLoader;
import com.obvetix.radiolikemee.model.AlarmType;
import com.obvetix.radiolikemee.music.config.EnableTapsHandler;
import com.obvetix.radiolikemee.parse.NetworkUtils;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

import java.util.ArrayList;

/**
 * Grid of alarm content types. Several can be marked at once, and selectedTypes holds their ids.
 */
public class AlarmTypesAdapter extends RecyclerView.Adapter<AlarmTypesAdapter.AlarmTypeHolder> {

    private ArrayList<AlarmType> alarmTypes;
    private Context context;
    private int itemWidth;
    private int itemHeight;
    private AlarmTypeListener listener;
    /**
     * This is the same list object the caller passed. The adapter only reads it, so changes made
     * through the caller decide which items show as selected.
     */
    private ArrayList<String> selectedTypes;

    public AlarmTypesAdapter(Context context, ArrayList<AlarmType> alarmTypes, ArrayList<String> selected, int itemWidth, int itemHeight) {
        this.alarmTypes = alarmTypes;
        this.context = context;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
        this.selectedTypes = selected;
    }

    @Override
    public int getItemCount() {
        return (null != alarmTypes ? alarmTypes.size() : 0);
    }

    @Override
    public void onBindViewHolder(final AlarmTypeHolder holder, int i) {
        final AlarmType singleItem = alarmTypes.get(i);

        holder.tvTitle.setVisibility(EnableTapsHandler.isEnabled() ? View.VISIBLE : View.GONE);
        holder.tvTitle.setText(singleItem.getTitle());

        // Weather, traffic, news, radio news and comedy types take their image from AlarmDefaults.
        // They are matched case-insensitively against string resources.
        String url = null;
        if (singleItem.getContentType().equalsIgnoreCase(context.getResources().getString(R.string.cont_weather))) {
            url = AlarmDefaults.getWeatherImageUrl(context);
        } else if (singleItem.getContentType().equalsIgnoreCase(context.getResources().getString(R.string.cont_traffic))) {
            url = AlarmDefaults.getTrafficImageUrl(context);
        } else if (singleItem.getContentType().equalsIgnoreCase(context.getResources().getString(R.string.cont_news))) {
            url = AlarmDefaults.getNewsImageUrl(context);
        } else if (singleItem.getContentType().equalsIgnoreCase(context.getResources().getString(R.string.cont_radio_news))) {
            url = AlarmDefaults.getRadioNewsImageUrl(context);
        } else if (singleItem.getContentType().equalsIgnoreCase(context.getResources().getString(R.string.cont_comedy))) {
            url = AlarmDefaults.getComedyImageUrl(context);
        } else {
            url = singleItem.getImageUrl();
        }

        // If the default lookup returns null, the item's own image URL is used.
        if (url == null) {
            url = singleItem.getImageUrl();
        }
        int size = holder.itemView.getContext().getResources().getInteger(R.integer.station_size_small);
        ImageLoader.getInstance().loadImage(context, holder.itemImage, url, false, context.getResources().getBoolean(R.bool.RoundedCorners), R.dimen.round_corner_radius, size);

        // An item's id is the id of the first entry in its content items, so that list must not be
        // empty.
        holder.selectedImage.setVisibility(selectedTypes.contains(singleItem.getContent().getItems().get(0).id) ? View.VISIBLE : View.GONE);

        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // notifyDataSetChanged rebinds on a later layout pass, after the listener below
                // has run, so the rebind sees any change it made to selectedTypes.
                holder.selectedImage.setVisibility(selectedTypes.contains(singleItem.getContent().getItems().get(0).id) ? View.VISIBLE : View.GONE);
                notifyDataSetChanged();
                listener.onAlarmTypeClicked(singleItem.getContent().getItems().get(0).id);
            }
        });
    }

    @Override
    public AlarmTypeHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view is inflated with no parent, so its root params are ignored. The container is
        // sized explicitly below.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_alarm_item, null);

        View container = view.findViewById(R.id.item_container);
        // Every tile gets the constructor's width and height, plus a 3 dp gap on the right and
        // bottom.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        layoutParams.setMargins(0, 0, NetworkUtils.dpToPx(viewGroup.getContext(), 3), NetworkUtils.dpToPx(viewGroup.getContext(), 3));
        container.setLayoutParams(layoutParams);

        return new AlarmTypesAdapter.AlarmTypeHolder(view);
    }

    public void setListener(AlarmTypeListener listener) {
        this.listener = listener;
    }

    public class AlarmTypeHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_container)
        protected RelativeLayout itemContainer;

        @BindView(R.id.custom_alarm_item_title)
        protected CustomTextView tvTitle;

        @BindView(R.id.custom_alarm_item_image)
        protected ImageView itemImage;

        @BindView(R.id.alarm_type_selected_image)
        protected ImageView selectedImage;


        public AlarmTypeHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface AlarmTypeListener {
        void onAlarmTypeClicked(String id);
    }
}
