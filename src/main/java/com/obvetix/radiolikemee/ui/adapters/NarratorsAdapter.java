/*
 * Shows narrators as tappable rows, each with a name and a check mark that appears only on the row
 * whose narrator id equals the selected id. Tapping a row makes that narrator the selection and
 * redraws every row so the old check goes away. It then hands the narrator to the listener given
 * through setNarratorSelectedListener.
 */
package com.obvetix.radiolikemee.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvetix.radiolikemee.model.Narrator;

import de.antennemv.extra.R;

import java.util.List;

public class NarratorsAdapter extends RecyclerView.Adapter<NarratorsAdapter.NarratorHolder> {

  private List<Narrator> narrators;
  /**
   * Id of the checked narrator; null means no row shows a check.
   */
  private String selectedId;
  /**
   * It must be set before the first row is tapped, because the click calls it without a null check.
   */
  private NarratorSelectedListener narratorListener;

  public interface NarratorSelectedListener {
    void onNarratorSelected(Narrator narrator);
  }

  public NarratorsAdapter(Context context, List<Narrator> mData, String id) {
    this.narrators = mData;
    this.selectedId = id;
  }

  @Override
  public int getItemCount() {
    return narrators.size();
  }

  @Override public void onBindViewHolder(final NarratorHolder holder, int position) {
    final Narrator narrator = narrators.get(position);
    // Rows are recycled, so the check is hidden first and shown again only for a match; otherwise
    // a reused row could keep an old check.
    holder.check.setVisibility(View.GONE);

    if(this.selectedId!=null){
      if(narrator.getId().equals(this.selectedId)){
        holder.check.setVisibility(View.VISIBLE);
      }
    }
    holder.title.setText(narrator.getName());
    holder.layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The id is stored before the redraw so that rebinding every row checks only this one.
        selectedId = narrator.getId();
        selectHolder(holder);
        narratorListener.onNarratorSelected(narrator);
      }
    });
  }

  private void selectHolder(NarratorHolder holder) {
    // Redraws every row from selectedId; the check on the tapped holder is also set at once,
    // without waiting for the rebind.
    notifyDataSetChanged();
    holder.check.setVisibility(View.VISIBLE);
  }

  @Override
  public NarratorsAdapter.NarratorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_narrator_adapter, parent, false);
    return new NarratorsAdapter.NarratorHolder(v);
  }

  public void setNarratorSelectedListener( NarratorSelectedListener listener){
    narratorListener = listener;
  }

  public class NarratorHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.narrator_item_layout)
    protected LinearLayout layout;

    @BindView(R.id.narrator_title)
    protected TextView title;

    @BindView(R.id.narrator_check)
    protected ImageView check;

    public NarratorHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this,itemView);
    }
  }

}
