/*
 * Lists tones as rows with a title, a check mark and an icon toggle. A row tap selects its tone,
 * redraws every row so only rows with the same name show the check, and tells the selection
 * listener. An icon tap expands that row alone and tells the icon listener. Tapping the expanded
 * row's icon collapses it and asks the listener to clear its selection.
 */
package com.obvetix.radiolikemee.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvetix.radiolikemee.model.Tone;

import de.antennemv.extra.R;

import java.util.List;

public class TonesAdapter extends RecyclerView.Adapter<TonesAdapter.ToneHolder> {

  private List<Tone> tones;
  private Tone selectedTone;
  private ToneSelectedListener toneListener;
  private ToneIconListener iconListener;
  private int expandedPosition = -1;

  public interface ToneSelectedListener {
    void onToneSelected(Tone tone);
  }

  public interface ToneIconListener {
    void onIconClicked(View view, Tone tone, int position);
    void clearIconSelection();
  }

  public TonesAdapter(List<Tone> mData, Tone selectedTone,
                      TonesAdapter.ToneSelectedListener toneListener,
                      final TonesAdapter.ToneIconListener iconListener) {
    tones = mData;
    this.selectedTone = selectedTone;
    this.toneListener = toneListener;
    this.iconListener = iconListener;
  }

  @Override
  public int getItemCount() {
    return tones.size();
  }

  @Override public void onBindViewHolder(final ToneHolder holder, final int position) {
    final Tone tone = tones.get(position);

    holder.title.setText(tone.getName());

    holder.layout.setOnClickListener(view -> {
      selectedTone = tone;
      selectHolder(holder);
      toneListener.onToneSelected(tone);
    });
    // Reset first because rows are recycled; a reused row must not keep a check from another tone.
    holder.check.setVisibility(View.GONE);
    if (selectedTone != null) {
      // Tones are matched by name, not by identity, so a selected tone from elsewhere still checks
      // the row with the same name.
      if (selectedTone.getName().equals(tone.getName())) {
        holder.check.setVisibility(View.VISIBLE);
      }
    }

    // The expanded row gets one image and every other row gets the other.
    holder.icon.setImageResource(expandedPosition == position?2131231482:2131231488);
    holder.icon.setOnClickListener(view -> {

      // Collapsing swaps only this row's icon, with no redraw. Expanding redraws every row so the
      // previously expanded icon reverts. The position used is the one this row was bound with.
      if (expandedPosition == position) {
        expandedPosition = -1;
        holder.icon.setImageResource(2131231488);
        iconListener.clearIconSelection();
      } else {
        expandedPosition = position;

        notifyDataSetChanged();
        iconListener.onIconClicked(view, tone, position);

      }
    });

  }

  /**
   * Lets the caller expand a row, or pass -1 to collapse all, and redraws to match.
   */
  public void setExpandedPosition(int position) {
    expandedPosition = position;
    notifyDataSetChanged();
  }

  @Override
  public ToneHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tone_adapter, parent, false);
    return new ToneHolder(v);
  }

  private void selectHolder(ToneHolder holder) {
    notifyDataSetChanged();
    holder.check.setVisibility(View.VISIBLE);
  }

  class ToneHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tone_item_layout)
    protected LinearLayout layout;

    @BindView(R.id.tone_image)
    protected ImageView icon;

    @BindView(R.id.tone_title)
    protected TextView title;

    @BindView(R.id.tone_check)
    protected ImageView check;

    ToneHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

}
