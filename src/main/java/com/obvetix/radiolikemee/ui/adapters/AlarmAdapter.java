/*
 * Lists alarms as rows, followed by one footer row for adding a new alarm. The item count is the
 * alarm count plus one. getItemViewType gives 0 to the last position and 1 to all others, and
 * onCreateViewHolder inflates the matching footer or alarm-row layout. onBindViewHolder fills each
 * alarm row with its time, type label and highlighted weekdays, dims it when disabled, and wires a
 * delete icon that slides a delete button in or out. Taps on rows, icons, delete buttons and the
 * footer go to the AlarmActionListener set through setListener.
 */
package com.obvetix.radiolikemee.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvetix.radiolikemee.model.Alarm;
import com.obvetix.ui_controls.controls.fonts.CustomButton;
import com.obvetix.ui_controls.controls.fonts.CustomDrawableButton;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;
import com.facebook.FacebookSdk;

import de.antennemv.extra.R;

import java.util.ArrayList;
import java.util.Arrays;

public class AlarmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied. After changing it, the caller must notify the adapter so
     * counts and positions stay in step.
     */
    private ArrayList<Alarm> alarms;
    private Context context;
    /**
     * One entry per day in resource order. The first letter of each entry becomes one letter in
     * the weekday string.
     */
    private ArrayList<String> weekdays;
    private AlarmActionListener listener;

    public AlarmAdapter(Context context, ArrayList<Alarm> alarms) {
        this.alarms = alarms;
        this.context = context;
        this.weekdays = new ArrayList<>(Arrays.asList(this.context.getResources().getStringArray(R.array.weekdays)));
    }

    private Alarm getAlarm(int position) {
        return alarms.get(position);
    }

    public void setListener(AlarmActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0 is the footer type and 1 is the alarm-row type, matching getItemViewType.
        if (viewType == 0) {
            View footerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer_alarm_adapter, parent, false);
            return new FooterAlarmHolder(footerView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_adapter, parent, false);
            return new ItemAlarmHolder(itemView);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Example: three alarms give a count of 4, and position 3 is the footer.
        return alarms.size() + 1;
    }

    private boolean isFooterPosition(int position) {
        return position == alarms.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, final int position) {
        // Footer holders need no binding here, because their click goes through the @OnClick
        // method.
        if (genericHolder instanceof ItemAlarmHolder) {
            final ItemAlarmHolder holder = (ItemAlarmHolder)genericHolder;
            final Alarm alarm = getAlarm(position);

            // Both opacities come from dimen resources read as floats. The same TypedValue is
            // reused for the two reads.
            TypedValue outValue = new TypedValue();
            context.getResources().getValue(R.dimen.opacity_alarm_disabled, outValue, true);
            float opacityDisabled = outValue.getFloat();

            context.getResources().getValue(R.dimen.opacity_alarm_enabled, outValue, true);
            float opacityEnabled = outValue.getFloat();

            // A disabled alarm draws its time, icon, weekdays and type at the disabled opacity.
            holder.alarmTime.setAlpha(!alarm.isEnabled() ? opacityDisabled : opacityEnabled);
            holder.alarmIcon.setAlpha(!alarm.isEnabled() ? opacityDisabled : opacityEnabled);
            holder.alarmWeekdays.setAlpha(!alarm.isEnabled() ? opacityDisabled : opacityEnabled);
            holder.alarmType.setAlpha(alarm.isEnabled() ? opacityEnabled : opacityDisabled);

            // Type 0 shows the radio label. Any other value shows the tone label.
            holder.alarmType.setText(alarm.getAlarmType() == 0 ? context.getResources().getString(R.string.radio_tab) : context.getResources().getString(R.string.tone_tab));

            // Hour and minute are zero-padded to two digits, so 7 and 5 give 07:05.
            holder.alarmTime.setText(String.format("%02d", alarm.getHour()) + ":" + String.format("%02d", alarm.getMinute()));

            holder.alarmWeekdays.setText("");
            String scheduledWeekdays = "";
            // Builds an HTML string with one letter per weekday entry, each preceded by a space.
            // Scheduled days are wrapped in a colour tag.
            for (int i = 0; i < weekdays.size(); i++) {
                // day number for the list entry: first entry is 2, seventh entry is 1
                int day = 0;
                // Entries 0 to 5 map to day numbers 2 to 7, so entry 3 gives 5.
                if (i == 0) {
                    day = 2;
                } else if (i == 6) {
                    day = 1;
                } else {
                    day = i + 2;
                }
                // The alarm's weekdays are matched against the day number as text.
                if (alarm.getWeekdays().contains(Integer.toString(day))) {
                    // Masking with 0xffffff drops the alpha byte before hex formatting, so
                    // 0xFF3366CC becomes #3366cc.
                    String rgb = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color6) & 0xffffff);
                    // When the app's package name is one of the three listed, scheduled letters
                    // are also set in bold.
                    if (FacebookSdk.getApplicationContext().getPackageName().equals("com.example.radioalpha")
                            || FacebookSdk.getApplicationContext().getPackageName().equals("com.example.radiobeta")
                            || FacebookSdk.getApplicationContext().getPackageName().equals("com.example.radiogamma")) {
                        scheduledWeekdays = scheduledWeekdays + " <font color='" + rgb + "'><b>" + weekdays.get(i).substring(0, 1) + "</b></font>";
                    } else {
                        scheduledWeekdays = scheduledWeekdays + " <font color='" + rgb + "'>" + weekdays.get(i).substring(0, 1) + "</font>";
                    }
                } else {
                    scheduledWeekdays = scheduledWeekdays + " " + weekdays.get(i).substring(0, 1);
                }
            }

            // Html.fromHtml turns the tags into coloured and bold spans on the text view.
            holder.alarmWeekdays.setText(Html.fromHtml(scheduledWeekdays));

            // A recycled holder may come with its delete button slid in for another alarm.
            holder.deleteRevealed = false;
            holder.alarmLayout.setTranslationX(0);
            holder.deleteButton.setVisibility(View.GONE);

            // The icon toggles the delete button. Revealing moves the row left by the button width
            // plus 30 pixels while the button slides in from one width to the right. Hiding moves
            // the row back by the same amount and hides the button.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!holder.deleteRevealed) {
                        // The row is reset to zero first, so the relative slide always starts from
                        // the resting position.
                        holder.alarmLayout.setTranslationX(0);
                        holder.alarmLayout.animate().translationXBy(-(holder.deleteButton.getWidth() + 30)).start();
                        holder.deleteButton.setVisibility(View.VISIBLE);
                        holder.deleteButton.setTranslationX(holder.deleteButton.getWidth());
                        holder.deleteButton.animate().translationXBy(-holder.deleteButton.getWidth()).start();
                        holder.deleteRevealed = true;
                    } else {
                        holder.alarmLayout.animate().translationXBy(holder.deleteButton.getWidth() + 30).start();
                        holder.deleteButton.setVisibility(View.GONE);
                        holder.deleteButton.setTranslationX(holder.deleteButton.getWidth());
                        holder.deleteButton.animate().translationXBy(holder.deleteButton.getWidth()).start();
                        holder.deleteRevealed = false;
                    }
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener receives the position captured when this row was bound.
                    listener.onDeleteClicked(alarm, position);
                }
            });

            holder.alarmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAlarmClicked(alarm);
                }
            });

            holder.alarmIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAlarmIconClicked(alarm, position);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the index equal to the alarm count is the footer.
        if (isFooterPosition(position)) {
            return 0;
        }
        return 1;
    }

    /**
     * This is an inner class, not a static one, so the footer can read the adapter's listener
     * field.
     */
    public class FooterAlarmHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.add_alarm_footer_action)
        protected CustomDrawableButton addAlarm;

        public FooterAlarmHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.add_alarm_footer_action)
        protected void onAddNewButtonClicked() {
            // A footer tap is ignored while no listener is set.
            if (listener != null) {
                listener.onAddNewClicked();
            }
        }
    }

    public class ItemAlarmHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.alarm_item_layout)
        protected LinearLayout alarmLayout;

        @BindView(R.id.alarm_time)
        protected CustomTextView alarmTime;

        @BindView(R.id.item_alarm_weekdays)
        protected CustomTextView alarmWeekdays;

        @BindView(R.id.item_alarm_type)
        protected CustomTextView alarmType;

        @BindView(R.id.delete_icon_alarm_item)
        protected ImageView deleteIcon;

        @BindView(R.id.alarm_icon_alarm_item)
        protected ImageView alarmIcon;

        @BindView(R.id.delete_button_alarm_item)
        protected CustomButton deleteButton;

        /**
         * True while the delete button is slid in. It starts false and is reset on every bind.
         */
        protected Boolean deleteRevealed;

        public ItemAlarmHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            deleteRevealed = false;
        }
    }

    /**
     * Callbacks for row actions. Any position passed is the adapter position at bind time.
     */
    public interface AlarmActionListener {
        void onDeleteClicked(Alarm alarm, int position);

        void onAddNewClicked();

        void onAlarmClicked(Alarm alarm);

        void onAlarmIconClicked(Alarm alarm, int position);
    }
}
