/*
 * Registration form screen: it loads which fields the server requires, marks their hints with an
 * asterisk, validates the entered values in a fixed order, sends a registration request and then
 * logs the new user in. The title (gender) choice arrives from a separate screen as a local
 * broadcast with action "genderAction", which genderReceiver stores in selectedGender. The
 * birthday comes from a date picker through onDateSet. onCreate starts the account and field
 * loads, onCreateView binds the views and registers the receiver, and onDestroyView unbinds and
 * unregisters, so the receiver lives exactly as long as the view. The register button is disabled
 * when the view is created and enabled once the field list arrives.
 */
package com.obvetix.radiolikemee.ui.fragments.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amazonaws.util.StringUtils;
import com.obvetix.radiolikemee.api.ApiService;
import com.obvetix.radiolikemee.commons.Gender;
import com.obvetix.radiolikemee.commons.user.FieldRequirements;
import com.obvetix.radiolikemee.commons.UiUtils;
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker;
import com.obvetix.radiolikemee.parse.FormUtils;
import com.obvetix.radiolikemee.parse.NetworkUtils;
import com.obvetix.radiolikemee.parse.PhoneValidator;
import com.obvetix.radiolikemee.ui.fragments.BaseLoginFragment;
import com.obvetix.radiolikemee.ui.registration.RegistrationField;
import com.obvetix.regiocastapi.model.user.Consent;
import com.obvetix.regiocastapi.model.user.Policy;
import com.obvetix.regiocastapi.model.user.RegistrationFieldInfo;
import com.obvetix.regiocastapi.model.user.RegistrationRequest;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;
import com.obvetix.ui_controls.controls.fonts.utils.FontStyle;
import com.obvetix.ui_controls.controls.fonts.utils.FontUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.antennemv.extra.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RegisterFragment extends BaseLoginFragment  implements DatePickerDialog.OnDateSetListener {

    public static final String TAG = RegisterFragment.class.getSimpleName();

    @BindView(R.id.registration_birthday)
    protected TextView birthdayET;
    @BindView(R.id.registration_email)
    protected EditText emailET;
    @BindView(R.id.registration_first_name)
    protected EditText firstNameET;
    @BindView(R.id.registration_last_name)
    protected EditText lastNameET;
    @BindView(R.id.registration_password)
    protected EditText passwordET;
    @BindView(R.id.registration_password_repeat)
    protected EditText passwordRepeatET;
    @BindView(R.id.registration_phone)
    protected EditText phoneET;
    @BindView(R.id.registration_place)
    protected EditText placeET;
    @BindView(R.id.privacy_checkbox)
    protected CheckBox privacyCheckbox;
    @BindView(R.id.privacy_text)
    protected TextView privacyText;
    @BindView(R.id.registration_register_button)
    protected Button registerButton;
    @BindView(R.id.selected_title)
    protected TextView selectedTitleTV;
    @BindView(R.id.registration_street)
    protected EditText streetET;
    @BindView(R.id.registration_street_number)
    protected EditText streetNumberET;
    @BindView(R.id.registration_zip_code)
    protected EditText zipCodeET;
    @BindView(R.id.rlNewsLetterContainer)
    protected RelativeLayout rlNewsLetterContainer;
    @BindView(R.id.cbNewsLetter) protected CheckBox cbNewsLetter;
    @BindView(R.id.tvNewsLetter) protected CustomTextView tvNewsLetter;

    /**
     * Server-supplied field requirements, created empty in onCreate and filled only by the
     * field-list observer; both setFieldHints and hasMissingRequiredFields read it.
     */
    private List<RegistrationFieldInfo> registrationFields;

    /**
     * Null until the title screen broadcasts a choice; onRegisterClick then sends an empty gender
     * string.
     */
    private Gender selectedGender;

    private Unbinder unbinder;

    /**
     * Set only by onDateSet, as day.month.year; stays null if the picker was never used, and
     * TextUtils.isEmpty treats that null as a missing value.
     */
    private String birthday;

    /**
     * Receives the title screen's result; a null extra resets the label to the generic select
     * text.
     */
    private BroadcastReceiver genderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            selectedGender = (Gender) intent.getSerializableExtra("genderSelected");
            selectedTitleTV.setText(selectedGender != null ? selectedGender.getTitleRes() : R.string.select);
        }
    };

    /**
     * Clears errors both activity-wide and on each listed form field; selectTitleClick calls it
     * before moving to the title screen.
     */
    private void clearFieldErrors() {
        FormUtils.clearErrors(getActivity());
        FormUtils.clearErrors(
                firstNameET,
                lastNameET,
                birthdayET,
                emailET,
                passwordET,
                passwordRepeatET,
                streetET,
                streetNumberET,
                zipCodeET,
                placeET
        );
    }

    /**
     * Called again after each field-list emission; street and number both follow the single
     * ADDRESS requirement, and the title label follows GENDER.
     */
    private void setFieldHints() {
        setRequiredHint(firstNameET, getString(R.string.first_name), FieldRequirements.isRequired(registrationFields, RegistrationField.FIRST_NAME));
        setRequiredHint(lastNameET, getString(R.string.second_name), FieldRequirements.isRequired(registrationFields, RegistrationField.LAST_NAME));
        setRequiredHint(emailET, getString(R.string.email_address), FieldRequirements.isRequired(registrationFields, RegistrationField.EMAIL));
        setRequiredHint(phoneET, getString(R.string.phone_number), FieldRequirements.isRequired(registrationFields, RegistrationField.PHONE));
        setRequiredHint(streetET, getString(R.string.street), FieldRequirements.isRequired(registrationFields, RegistrationField.ADDRESS));
        setRequiredHint(streetNumberET, getString(R.string.number), FieldRequirements.isRequired(registrationFields, RegistrationField.ADDRESS));
        setRequiredHint(zipCodeET, getString(R.string.zip_code), FieldRequirements.isRequired(registrationFields, RegistrationField.ZIP));
        setRequiredHint(placeET, getString(R.string.place), FieldRequirements.isRequired(registrationFields, RegistrationField.CITY));
        setRequiredHint(birthdayET, getString(R.string.birthday), FieldRequirements.isRequired(registrationFields, RegistrationField.BIRTHDAY));
        setRequiredHint(selectedTitleTV, getString(R.string.select), FieldRequirements.isRequired(registrationFields, RegistrationField.GENDER));
    }

    public static BaseLoginFragment newInstance() {
        return new RegisterFragment();
    }

    /**
     * The local broadcast manager delivers only broadcasts sent inside this app process; the
     * matching unregister is in onDestroyView.
     */
    private void registerGenderReceiver() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(genderReceiver, new IntentFilter("genderAction"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls every bound view field, so callbacks that arrive later must check
        // getView() before touching them.
        unbinder.unbind();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(genderReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registrationFields = new ArrayList<>();

        // Loads the account only to decide on the newsletter consent row, which is made visible
        // only when the account carries an enabled policy.
        ApiService.obtain(getActivity()).fetchAccount((account, error) -> {
            // The callback can land after the view is gone (detached, or removed while on the back
            // stack). Touching views then would fail.
            if (getView() == null) return;

            if(account != null){
                Policy policy = account.getPolicy();
                if(policy!=null && policy.isEnabled()){
                    rlNewsLetterContainer.setVisibility(View.VISIBLE);
                    tvNewsLetter.setMovementMethod(LinkMovementMethod.getInstance());
                    // The policy text is HTML; with the link movement method set just above, links
                    // inside it respond to taps.
                    tvNewsLetter.setText(Html.fromHtml(policy.getHtmlText()));
                }

            }


        });

        // Fields are appended on each emission, not replaced.
        // Observed with the fragment's own lifecycle: the view's doesn't exist yet in onCreate. Values
        // arrive from onStart on, once onCreateView has bound registerButton.
        loginFlowViewModel.getRegistrationFields().observe(this, list -> {
            registrationFields.addAll(list);
            // Enabling here rather than in onCreateView means a registration cannot be submitted
            // before the requirements are known.
            registerButton.setEnabled(true);
            setFieldHints();
        });

        // Starts the field load whose result the observer above receives.
        loginFlowViewModel.loadRegistrationFields(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        unbinder = ButterKnife.bind(this, view);
        // Stays disabled until the field-list observer in onCreate enables it.
        registerButton.setEnabled(false);

        String privacyString = getString(R.string.register_privacy_text);
        String linkText = getString(R.string.register_privacy_link);

        SpannableString spannableString = new SpannableString(privacyString);
        // Only the link part of the sentence opens the privacy policy; the rest of the text stays
        // plain.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (loginFlowViewModel != null) {
                    loginFlowViewModel.showPrivacyPolicy();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link drawing but removes the underline, then recolors the link
                // and applies the semi-bold font, but only while an activity is available for the
                // color and font lookup.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                if (getActivity() != null) {
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.c06));
                    FontUtils.applyFont(getActivity(), ds, FontStyle.semi_bold);
                }
            }
        };
        // If the link text is not inside the sentence, indexOf returns -1 and the sentence is
        // shown without a link. For example, a 40-character sentence whose 10-character link
        // starts at index 30 gets the span over 30 to 40.
        int startIndex = privacyString.indexOf(linkText);
        if (startIndex >= 0) {
            spannableString.setSpan(clickableSpan, startIndex, startIndex + linkText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        privacyText.setText(spannableString);
        // Without the link movement method the ClickableSpan would not receive taps; the
        // transparent highlight hides the pressed background.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setHighlightColor(Color.TRANSPARENT);
        // Registered on every view creation, paired with the unregister in onDestroyView.
        registerGenderReceiver();
        return view;
    }

    @OnClick(R.id.registration_birthday)
    void onBirthDayClicked(View view) {
        // Today's date is both the initial selection and the latest selectable day, so a future
        // birthday cannot be picked.
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        datePickerDialog.setMaxDate(c);
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }


    @OnClick(R.id.registration_register_button)
    void onRegisterClick(View view) {
        String firstName = firstNameET.getText().toString();
        String lastName = lastNameET.getText().toString();
        String email = emailET.getText().toString();
        String phone = phoneET.getText().toString();
        String password = passwordET.getText().toString();
        String passwordRepeat = passwordRepeatET.getText().toString();
        String gender = selectedGender != null ? selectedGender.getValue() : "";
        String street = streetET.getText().toString();
        String streetNumber = streetNumberET.getText().toString();
        String zip = zipCodeET.getText().toString();
        String place = placeET.getText().toString();

        // Street and number are joined by one space, so two empty fields yield a single space
        // rather than an empty string.
        String address = street + " " + streetNumber;

        // the joining space alone does not count as an entered address
        if(hasMissingRequiredFields(firstName, lastName, email, phone, birthday, place, address.trim(), zip, gender)){
            UiUtils.showSnackbar(firstNameET, R.string.error_fill_in_required_fields);
            return;
        }

        // The checks run in this order and stop at the first failure, each showing its own
        // snackbar: required fields, privacy consent, passwords, zip code, phone format, then
        // connectivity.
        if (!isPrivacyAccepted(view)) return;
        if (!validatePasswords(password, passwordRepeat, view)) return;
        if (!validateZipCode(zip, view)) return;

        // The phone format is checked only when a number was entered, so an empty optional phone
        // passes.
        if (!TextUtils.isEmpty(phone) && !PhoneValidator.isValid(phone)) {
            UiUtils.showSnackbar(view, R.string.error_phone_invalid);
            return;
        }

        if (!NetworkUtils.isConnected(getActivity())) {

            // The retry button reruns the whole click handler, repeating every validation before
            // trying to submit again.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.not_connected)
                    .setMessage(R.string.verify_connection)
                    .setPositiveButton(R.string.try_again, (dialogInterface, i) -> onRegisterClick(view))
                    .create().show();

            return;
        }

        UiUtils.hideKeyboard(passwordRepeatET);

        RegistrationRequest registrationRequest;

            // A blank address, such as the lone space left by two empty fields, is sent as an
            // empty string.
            registrationRequest = new RegistrationRequest(
                    StringUtils.isBlank(address) ? "" : address,
                    birthday,
                    place,
                    email,
                    firstName,
                    lastName,
                    password,
                    phone,
                    zip == null ? "" : zip,
                    new Consent(cbNewsLetter.isChecked()),
                    gender
            );


        submitRegistration(registrationRequest);
    }

    @OnClick(R.id.select_title)
    void selectTitleClick(View view) {
        if (loginFlowViewModel != null) {
            loginFlowViewModel.setTitle(getString(selectedGender != null ? selectedGender.getTitleRes() : R.string.select));
        }
        clearFieldErrors();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home arrow acts as back; the item is still passed on to the superclass.
        if (itemId == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isPrivacyAccepted(View view) {
        if (!privacyCheckbox.isChecked()) {
            UiUtils.showSnackbar(view, R.string.error_accept_privacy);
            return false;
        } else {
            return true;
        }
    }

    /**
     * For example, the hint "Place" with isRequired true becomes "Place*".
     */
    private void setRequiredHint(TextView view, String hint, boolean isRequired) {
        view.setHint(isRequired ? hint + "*" : hint);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, hence the +1. Picking 5 March 1990 gives year 1990,
        // monthOfYear 2 and day 5, which format to "05.03.1990".
        birthday = String.format(Locale.getDefault(), "%02d.%02d.%04d", dayOfMonth, (monthOfYear + 1), year);
        birthdayET.setText(birthday);
    }

    /**
     * Checks run in order: empty password, empty repeat, the NetworkUtils.isValidPassword rule,
     * then equality; the first failing check decides the message.
     */
    private boolean validatePasswords(String password, String passwordRepeat, View view) {
        if (TextUtils.isEmpty(password)) {
            UiUtils.showSnackbar(view, R.string.error_enter_password);
            return false;
        }
        if (TextUtils.isEmpty(passwordRepeat)) {
            UiUtils.showSnackbar(view, R.string.error_repeat_password);
            return false;
        }
        if (!NetworkUtils.isValidPassword(password)) {
            UiUtils.showSnackbar(view, R.string.error_password_not_valid);
            return false;
        }
        if (!TextUtils.equals(password, passwordRepeat)) {
            UiUtils.showSnackbar(view, R.string.error_password_dont_match);
            return false;
        }
        return true;
    }

    private boolean validateZipCode(String zip, View view) {
        // An empty zip passes here because whether it is required is checked earlier in
        // onRegisterClick.
        if (TextUtils.isEmpty(zip)) return true;

        // Only the length is checked, not that the characters are digits: "12345" passes, while
        // "1234" and "123456" fail.
        if (zip.length() != 5) {
            UiUtils.showSnackbar(view, R.string.error_zip_code_invalid);
            return false;
        }

        return true;
    }

    /**
     * Short-circuits at the first required field that is empty; the caller passes the trimmed
     * address.
     */
    private boolean hasMissingRequiredFields(String firstName, String lastName, String email, String phone, String birthday, String city, String address, String zip, String genderCode) {
        return isMissingRequiredField(registrationFields, RegistrationField.FIRST_NAME, firstName) ||
                isMissingRequiredField(registrationFields, RegistrationField.LAST_NAME, lastName) ||
                isMissingRequiredField(registrationFields, RegistrationField.EMAIL, email) ||
                isMissingRequiredField(registrationFields, RegistrationField.PHONE, phone) ||
                isMissingRequiredField(registrationFields, RegistrationField.BIRTHDAY, birthday) ||
                isMissingRequiredField(registrationFields, RegistrationField.CITY, city) ||
                isMissingRequiredField(registrationFields, RegistrationField.ADDRESS, address) ||
                isMissingRequiredField(registrationFields, RegistrationField.ZIP, zip) ||
                isMissingRequiredField(registrationFields, RegistrationField.GENDER, genderCode);
    }

    private boolean isMissingRequiredField(List<RegistrationFieldInfo> fields, RegistrationField field, String value) {
        // A field counts as missing only when the server requires it and the value is null or
        // empty.
        return FieldRequirements.isRequired(fields, field) && TextUtils.isEmpty(value);
    }

    private void submitRegistration(RegistrationRequest registrationRequest) {
        // The button stays disabled and the loading state stays shown while the request runs, so a
        // second tap cannot submit again.
        registerButton.setEnabled(false);
        setLoading(true);
        ApiService.obtain(getActivity()).register(registrationRequest, (success, error) -> {
            // A null success means the registration failed. If the fragment is still attached to
            // an activity that is not finishing, the form is re-enabled and the error message is
            // shown in a dialog.
            if (success == null) {
                if (isAdded() && !getActivity().isFinishing()) {
                    registerButton.setEnabled(true);
                    setLoading(false);
                    showDialog(0, error.getMessage(), null);
                }
                return;
            }

            // The email and password are read from the request, not from the views, so the login
            // below still works when the views are gone.
            String email = registrationRequest.getEmail();

            // The form may be gone by now (left or rotated); the login goes on without it.
            if (getView() != null) {
                registerButton.setEnabled(true);
                AnalyticsTracker.trackRegisterYes(getActivity());
                AnalyticsTracker.trackRegistration(getActivity(), email, birthday, selectedGender, zipCodeET.getText().toString());
                loginFlowViewModel.setNewsletter(cbNewsLetter.isChecked());
            }
            // Loading is cleared and the login is started whether or not the view still exists.
            setLoading(false);
            loginUser(email, registrationRequest.getPassword());
        });
    }
}
