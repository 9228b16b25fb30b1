/*
 * Feeds a wheel picker with rows of two-digit numbers taken from a list of numeric strings. In
 * circular mode the row count is effectively endless and positions wrap around the list; otherwise
 * the count is fixed. When a height listener is given, the first row inflated is measured once and
 * its height is reported.
 */
package com.obvetix.radiolikemee.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Used to implement wheel picker
 */

public class WheelAdapter extends RecyclerView.Adapter<WheelAdapter.WheelHolder> {

  private LayoutInflater inflater;
  private ArrayList<String> values;
  /**
   * Both flags may be null, as with the two-argument constructor, which leaves the wheel circular.
   */
  private Boolean circular;
  private Boolean linear;
  private Integer measuredHeight = null;
  private HeightListener heightListener;

  public WheelAdapter(Context context, ArrayList<String> values) {
    this.inflater = LayoutInflater.from(context);
    this.values = values;
  }

  public WheelAdapter(Context context, ArrayList<String> values, Boolean circular, Boolean linear) {
    this(context, values, circular, linear, null);
  }

  public WheelAdapter(Context context, ArrayList<String> values, Boolean circular, Boolean linear, HeightListener listener) {
    this.inflater = LayoutInflater.from(context);
    this.values = values;
    this.circular = circular;
    this.linear = linear;
    this.heightListener = listener;
  }

  @Override
  public void onBindViewHolder(WheelHolder holder, int position) {
    // Wraps the position around the list: with 12 values, row 27 shows values[3]. In linear mode
    // the raw position is used, so it must lie within the list.
    String value = values.get(position % values.size());
    if (linear != null && linear)
      value = values.get(position);
    // Pads to two digits, so "7" shows as "07"; a value that is not a whole number makes parseInt
    // throw.
    holder.text.setText(String.format(Locale.US, "%02d", Integer.parseInt(value)));
  }

  @Override
  public int getItemCount() {
    // When circular is false, linear must not be null, since it is unboxed here.
    if (circular != null && !circular) {
      if (linear) {
        return 60;
      }
      return 59;
    }
    return Integer.MAX_VALUE;
  }

  @Override
  public WheelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.wheel_item, parent, false);


    // measuredHeight stays null until the first inflate, so the measurement and the callback
    // happen once per adapter.
    if(heightListener !=null && measuredHeight ==null){
      view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
      measuredHeight = view.getMeasuredHeight();
      heightListener.onHeightMeasured(measuredHeight);
    }




    return new WheelHolder(view);
  }

  static class WheelHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.wheel_item_text_view)
    protected CustomTextView text;

    private WheelHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }
  }

  public interface HeightListener {
    void onHeightMeasured(int height);
  }
}
