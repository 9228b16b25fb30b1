/*
 * Connects RegisterFragment's annotated view fields and click handlers to the views of its
 * inflated layout, and undoes that on unbind. The constructor looks each view up by id and casts
 * it to the field's type. It also sets debouncing click listeners on the birthday field, the
 * register button and the title row, each forwarding to the matching fragment method. unbind may
 * run only once: it nulls the fragment's view fields, removes the three listeners and drops the
 * target, and a second call throws.
 */
package com.obvetix.radiolikemee.ui.fragments.login;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class RegisterFragment_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; a null target marks the bindings as already cleared.
     */
    private RegisterFragment target;

    private View selectTitleView;
    private View birthdayView;
    private View registerButtonView;

    public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
        this.target = target;

        View view;
        // The description string names the field or method and is used in the error message when
        // the view is missing or has the wrong type.
        target.firstNameET = Utils.findRequiredViewAsType(source, R.id.registration_first_name, "field 'firstNameET'", EditText.class);
        target.lastNameET = Utils.findRequiredViewAsType(source, R.id.registration_last_name, "field 'lastNameET'", EditText.class);
        target.emailET = Utils.findRequiredViewAsType(source, R.id.registration_email, "field 'emailET'", EditText.class);
        target.phoneET = Utils.findRequiredViewAsType(source, R.id.registration_phone, "field 'phoneET'", EditText.class);
        // The birthday view is both a field and a click target, so it is looked up once and then
        // cast for the field.
        view = Utils.findRequiredView(source, R.id.registration_birthday, "field 'birthdayET' and method 'onBirthDayClicked'");
        target.birthdayET = Utils.castView(view, R.id.registration_birthday, "field 'birthdayET'", TextView.class);
        // The clickable views are kept in fields, so unbind can detach their listeners.
        birthdayView = view;
        // DebouncingOnClickListener drops clicks that follow too closely on an accepted one, so a
        // quick double tap opens only one date picker.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBirthDayClicked(p0);
            }
        });
        target.passwordET = Utils.findRequiredViewAsType(source, R.id.registration_password, "field 'passwordET'", EditText.class);
        target.passwordRepeatET = Utils.findRequiredViewAsType(source, R.id.registration_password_repeat, "field 'passwordRepeatET'", EditText.class);
        view = Utils.findRequiredView(source, R.id.registration_register_button, "field 'registerButton' and method 'onRegisterClick'");
        target.registerButton = Utils.castView(view, R.id.registration_register_button, "field 'registerButton'", Button.class);
        registerButtonView = view;
        // Debounced like the birthday click, so a fast double tap does not call onRegisterClick
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRegisterClick(p0);
            }
        });
        target.streetET = Utils.findRequiredViewAsType(source, R.id.registration_street, "field 'streetET'", EditText.class);
        target.streetNumberET = Utils.findRequiredViewAsType(source, R.id.registration_street_number, "field 'streetNumberET'", EditText.class);
        target.zipCodeET = Utils.findRequiredViewAsType(source, R.id.registration_zip_code, "field 'zipCodeET'", EditText.class);
        target.placeET = Utils.findRequiredViewAsType(source, R.id.registration_place, "field 'placeET'", EditText.class);
        target.selectedTitleTV = Utils.findRequiredViewAsType(source, R.id.selected_title, "field 'selectedTitleTV'", TextView.class);
        target.privacyCheckbox = Utils.findRequiredViewAsType(source, R.id.privacy_checkbox, "field 'privacyCheckbox'", CheckBox.class);
        target.privacyText = Utils.findRequiredViewAsType(source, R.id.privacy_text, "field 'privacyText'", TextView.class);

        target.rlNewsLetterContainer =  Utils.findRequiredViewAsType(source, R.id.rlNewsLetterContainer, "field 'rlNewsLetterContainer'", RelativeLayout.class);
        target.cbNewsLetter =  Utils.findRequiredViewAsType(source, R.id.cbNewsLetter, "field 'cbNewsLetter'", CheckBox.class);
        target.tvNewsLetter = Utils.findRequiredViewAsType(source, R.id.tvNewsLetter, "field 'tvNewsLetter'", CustomTextView.class);

        // The title row is only a click target; no fragment field holds it.
        view = Utils.findRequiredView(source, R.id.select_title, "method 'selectTitleClick'");
        selectTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectTitleClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        RegisterFragment target = this.target;
        // Calling unbind a second time is an error rather than a no-op.
        if (target == null){
            throw new IllegalStateException("Bindings already cleared.");
        }else{
            this.target = null;
            // After this the fragment's view fields are null, so fragment code that runs after
            // onDestroyView must not use them without checking.
            target.firstNameET = null;
            target.lastNameET = null;
            target.emailET = null;
            target.phoneET = null;
            target.birthdayET = null;
            target.passwordET = null;
            target.passwordRepeatET = null;
            target.registerButton = null;
            target.streetET = null;
            target.streetNumberET = null;
            target.zipCodeET = null;
            target.placeET = null;
            target.selectedTitleTV = null;
            target.privacyCheckbox = null;
            target.privacyText = null;
            target.rlNewsLetterContainer = null;
            target.cbNewsLetter = null;
            target.tvNewsLetter = null;
            // The listeners are removed from the held views so that they no longer reach back into
            // the fragment.
            birthdayView.setOnClickListener(null);
            birthdayView = null;

            registerButtonView.setOnClickListener(null);
            registerButtonView = null;

            selectTitleView.setOnClickListener(null);
            selectTitleView = null;

        }
    }
}
