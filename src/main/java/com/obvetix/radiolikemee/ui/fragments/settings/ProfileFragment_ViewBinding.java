/*
 * Connects a ProfileFragment to its inflated layout. The constructor looks up each view the
 * fragment needs by id, stores it in the fragment's fields, and attaches click listeners that
 * forward to the fragment's handler methods. Each view that has a listener is also kept in a
 * private field here, because unbind() needs it to detach the listener after the fragment's own
 * fields are cleared. The constructor needs an existing layout, and unbind() works once per
 * binding; a second call throws.
 */
package com.obvetix.radiolikemee.ui.fragments.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvetix.ui_controls.controls.fonts.CustomButton;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind(); a null value afterwards marks the binding as released.
   */
  private ProfileFragment target;

  /**
   * Views kept only so unbind() can remove their click listeners, since by then the fragment's own
   * references are already null.
   */
  private View birthdayView;

  private View saveView;

  private View logoutAndContinueView;

  private View deleteView;

  private View selectTitleView;

  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source and puts the quoted description in
    // its message. A layout missing any of these views therefore fails at bind time, not later
    // with a null field.
    target.profileContainer = Utils.findRequiredView(source, R.id.profile_container, "field 'profileContainer'");
    target.firstNameET = Utils.findRequiredViewAsType(source, R.id.profile_first_name, "field 'firstNameET'", EditText.class);
    target.lastNameET = Utils.findRequiredViewAsType(source, R.id.profile_last_name, "field 'lastNameET'", EditText.class);
    target.emailET = Utils.findRequiredViewAsType(source, R.id.profile_email, "field 'emailET'", EditText.class);
    target.phoneET = Utils.findRequiredViewAsType(source, R.id.profile_phone, "field 'phoneET'", EditText.class);
    target.streetAndNoET = Utils.findRequiredViewAsType(source, R.id.profile_street_and_no, "field 'streetAndNoET'", EditText.class);
    target.zipCodeET = Utils.findRequiredViewAsType(source, R.id.profile_zip_code, "field 'zipCodeET'", EditText.class);
    target.placeET = Utils.findRequiredViewAsType(source, R.id.profile_place, "field 'placeET'", EditText.class);
    // The birthday view is both a field and a click target, so it is looked up once as a plain
    // View, then cast, and that same instance gets the listener.
    view = Utils.findRequiredView(source, R.id.registration_birthday, "field 'birthdayET' and method 'onBirthDayClicked'");
    target.birthdayET = Utils.castView(view, R.id.registration_birthday, "field 'birthdayET'", TextView.class);
    birthdayView = view;
    // ButterKnife's DebouncingOnClickListener ignores clicks that arrive in quick succession, so a
    // double tap calls the handler once. The anonymous listener captures the constructor's target
    // parameter rather than this.target, so it keeps the fragment reachable until unbind()
    // detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // This is the only handler here that receives the clicked view; the others are called
        // without arguments.
        target.onBirthDayClicked(v);
      }
    });
    target.tvNewLetterInfo = Utils.findRequiredViewAsType(source, R.id.tvNewsLetterInfo, "field 'tvNewLetterInfo'", CustomTextView.class);
    target.tbNewsLetter = Utils.findRequiredViewAsType(source, R.id.tbNewsLetter, "field 'tbNewsLetter'", ToggleButton.class);
    target.clNewsLetter = Utils.findRequiredViewAsType(source, R.id.clNewsLetter, "field 'clNewsLetter'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.profile_save, "field 'buttonProfileSave' and method 'onSaveProfileClick'");
    target.buttonProfileSave = Utils.castView(view, R.id.profile_save, "field 'buttonProfileSave'", CustomButton.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveProfileClick();
      }
    });
    // selectTitle is the view with id selected_title. The clickable view with id select_title
    // further down is a different view and has no field of its own.
    target.selectTitle = Utils.findRequiredViewAsType(source, R.id.selected_title, "field 'selectTitle'", CustomTextView.class);
    target.textViewInfoText = Utils.findRequiredViewAsType(source, R.id.textViewInfoText, "field 'textViewInfoText'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.textViewLogOutAndContinue, "field 'textViewLogOutAndContinue' and method 'logoutAndContinue'");
    target.textViewLogOutAndContinue = Utils.castView(view, R.id.textViewLogOutAndContinue, "field 'textViewLogOutAndContinue'", CustomTextView.class);
    logoutAndContinueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logoutAndContinue();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_delete, "field 'profileDelete' and method 'onProfileDeleteClicked'");
    target.profileDelete = Utils.castView(view, R.id.profile_delete, "field 'profileDelete'", CustomButton.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProfileDeleteClicked();
      }
    });
    // This view is bound for its click only, so nothing is stored on the fragment; selectTitleView
    // is the only reference later used to detach its listener.
    view = Utils.findRequiredView(source, R.id.select_title, "method 'onSelectTitle'");
    selectTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectTitle();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is nulled before the clearing work, so a
    // repeated unbind() hits the null check and throws IllegalStateException.
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing all seventeen view fields lets the released view hierarchy be collected while the
    // fragment instance lives on.
    target.profileContainer = null;
    target.firstNameET = null;
    target.lastNameET = null;
    target.emailET = null;
    target.phoneET = null;
    target.streetAndNoET = null;
    target.zipCodeET = null;
    target.placeET = null;
    target.birthdayET = null;
    target.tvNewLetterInfo = null;
    target.tbNewsLetter = null;
    target.clNewsLetter = null;
    target.buttonProfileSave = null;
    target.selectTitle = null;
    target.textViewInfoText = null;
    target.textViewLogOutAndContinue = null;
    target.profileDelete = null;

    // Listeners are removed explicitly because each one still references the fragment through the
    // captured target.
    birthdayView.setOnClickListener(null);
    birthdayView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    logoutAndContinueView.setOnClickListener(null);
    logoutAndContinueView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    selectTitleView.setOnClickListener(null);
    selectTitleView = null;
  }
}
