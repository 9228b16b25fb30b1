/*
 * Shows and edits the signed-in user's profile in one of two modes, a plain settings screen or a
 * tasks screen, picked by a boolean argument. Once the activity exists it loads the profile into
 * the fields and keeps those values as a snapshot, and it shows the newsletter consent block when
 * the account's policy is enabled. On save it checks the form, compares the fields with the
 * snapshot and sends a profile update, an email-code request, or both. A changed email then opens
 * a confirmation activity whose result is handled in onActivityResult. Each request sits between
 * showProgress and hideProgress, which lock and unlock saving.
 */
package com.obvetix.radiolikemee.ui.fragments.settings;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obvetix.radiolikemee.api.ApiService;
import com.obvetix.radiolikemee.commons.Gender;
import com.obvetix.radiolikemee.commons.user.FieldRequirements;
import com.obvetix.radiolikemee.commons.UiUtils;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker;
import com.obvetix.radiolikemee.model.ProfileData;
import com.obvetix.radiolikemee.parse.FormUtils;
import com.obvetix.radiolikemee.parse.NetworkUtils;
import com.obvetix.radiolikemee.parse.PhoneValidator;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;
import com.obvetix.radiolikemee.ui.fragments.login.SelectTitleFragment;
import com.obvetix.radiolikemee.ui.registration.RegisterActivity;
import com.obvetix.radiolikemee.ui.registration.RegistrationField;
import com.obvetix.radiolikemee.ui.tasks.TasksCallbacks;
import com.obvetix.regiocastapi.model.account.ApiError;
import com.obvetix.regiocastapi.model.account.ContentRequest;
import com.obvetix.regiocastapi.model.auth.EmailRequest;
import com.obvetix.regiocastapi.model.account.Policy;
import com.obvetix.regiocastapi.model.profile.ProfileField;
import com.obvetix.regiocastapi.model.account.ProfileFlag;
import com.obvetix.regiocastapi.model.account.ProfileResponseData;
import com.obvetix.regiocastapi.model.account.ProfileResult;
import com.obvetix.regiocastapi.model.account.Consent;
import com.obvetix.ui_controls.controls.fonts.CustomButton;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;
import com.obvetix.ui_controls.controls.fonts.utils.FontStyle;
import com.obvetix.ui_controls.controls.fonts.utils.FontUtils;
import com.facebook.FacebookSdk;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.antennemv.extra.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ProfileFragment extends BaseMainFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Bundle key for the mode flag, written by newInstance and read back in onCreateView.
     */
    private static final String ARG_ISTASKS_SCREEN = "argIsTasksScreen";
    /**
     * Values as last loaded or saved, which saveProfile compares the form against. It stays null
     * until a profile with data arrives, and saving does nothing until then. It is replaced only
     * after a request succeeds, so a failed save leaves the same difference in place for a retry.
     */
    private ProfileData profileData;
    /**
     * Assigned in onCreateOptionsMenu; setSaveEnabled does nothing while it is still null.
     */
    private MenuItem saveMenuItem;
    /**
     * Set only when the host activity implements TasksCallbacks; every use checks it for null.
     */
    private TasksCallbacks tasksListener;
    private boolean isTasksScreen = false;

    @BindView(R.id.profile_first_name)
    protected EditText firstNameET;
    @BindView(R.id.profile_last_name)
    protected EditText lastNameET;
    @BindView(R.id.profile_email)
    protected EditText emailET;
    @BindView(R.id.profile_phone)
    protected EditText phoneET;
    @BindView(R.id.profile_street_and_no)
    protected EditText streetAndNoET;
    @BindView(R.id.profile_zip_code)
    protected EditText zipCodeET;
    @BindView(R.id.profile_place)
    protected EditText placeET;
    @BindView(R.id.registration_birthday)
    protected TextView birthdayET;
    @BindView(R.id.selected_title)
    protected CustomTextView selectTitle;
    @BindView(R.id.profile_container)
    protected View profileContainer;
    @BindView(R.id.textViewInfoText)
    protected CustomTextView textViewInfoText;
    @BindView(R.id.textViewLogOutAndContinue)
    protected CustomTextView textViewLogOutAndContinue;
    @BindView(R.id.profile_save)
    protected CustomButton buttonProfileSave;
    @BindView(R.id.profile_delete)
    protected CustomButton profileDelete;
    @BindView(R.id.clNewsLetter)
    protected ConstraintLayout clNewsLetter;
    @BindView(R.id.tbNewsLetter)
    protected ToggleButton tbNewsLetter;
    @BindView(R.id.tvNewsLetterInfo)
    protected CustomTextView tvNewLetterInfo;

    /**
     * Either the server's value or "dd.MM.yyyy" text from onDateSet. It becomes null when the
     * clear icon empties the birthday field.
     */
    private String birthday;
    /**
     * Null means no title has been chosen. saveProfile and showProfile then use an empty gender
     * code.
     */
    private Gender selectedGender;
    private Unbinder unbinder;

    public static ProfileFragment newInstance(boolean isTasksScrren) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_ISTASKS_SCREEN, isTasksScrren);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Keep the host as tasks callback only if it implements the interface; otherwise the tasks
        // hand-offs are skipped.
        if (context instanceof TasksCallbacks) {
            tasksListener = (TasksCallbacks) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(de.antennemv.extra.R.layout.fragment_profile, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Needed so onCreateOptionsMenu is called and the save menu item exists.
        setHasOptionsMenu(true);

        // Every text field shares the clear-icon touch handler and the focus styling. The birthday
        // view gets only the touch handler because it is a TextView that opens a date picker.
        firstNameET.setOnTouchListener(touchListener);
        firstNameET.setOnFocusChangeListener(focusListener);
        lastNameET.setOnTouchListener(touchListener);
        lastNameET.setOnFocusChangeListener(focusListener);
        emailET.setOnTouchListener(touchListener);
        emailET.setOnFocusChangeListener(focusListener);
        phoneET.setOnTouchListener(touchListener);
        phoneET.setOnFocusChangeListener(focusListener);
        streetAndNoET.setOnTouchListener(touchListener);
        streetAndNoET.setOnFocusChangeListener(focusListener);
        zipCodeET.setOnTouchListener(touchListener);
        zipCodeET.setOnFocusChangeListener(focusListener);
        placeET.setOnTouchListener(touchListener);
        placeET.setOnFocusChangeListener(focusListener);
        selectTitle.setOnTouchListener(touchListener);
        selectTitle.setOnFocusChangeListener(focusListener);
        birthdayET.setOnTouchListener(touchListener);

        profileContainer.setFocusable(true);
        profileContainer.setFocusableInTouchMode(true);

        // Registered here and unregistered in onDestroyView, so title broadcasts reach the
        // fragment only while its views are bound.
        registerGenderReceiver();
        Bundle args = getArguments();
        if (args != null) {
            isTasksScreen = args.getBoolean(ARG_ISTASKS_SCREEN, false);
        }
        // Must come after the argument is read, since every mode-dependent view follows
        // isTasksScreen.
        updateModeViews();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps save locked and the form hidden until showProfile gets a result.
        showProgress();
        profileContainer.setVisibility(View.GONE);
        // The activity is captured now and checked later in showProfile for isFinishing.
        FragmentActivity activity = getActivity();
        ApiService api = ApiService.obtain(activity);
        api.loadUserProfile(activity, (profileResult, apiError) -> {
            showProfile(activity, profileResult, apiError);
            // The hints need the fragment's resources and views: none once the user has left.
            if (isAdded()) fillHints();
        });
        // Runs alongside the profile load. The newsletter block is changed only when the account's
        // policy is enabled, and the early return skips the views once the fragment has no
        // activity.
        api.fetchAccount((account, apiError) -> {
            if (getActivity() == null || account == null) {
                return;
            }
            Policy policy = account.getPolicy();
            if (policy != null && policy.isEnabled()) {
                clNewsLetter.setVisibility(View.VISIBLE);
                tvNewLetterInfo.setMovementMethod(LinkMovementMethod.getInstance());
                // The policy text is HTML; LinkMovementMethod makes the links in it tappable.
                tvNewLetterInfo.setText(Html.fromHtml(policy.getHtmlText()));
            }
        });
    }

    /**
     * On focus, a posted runnable gives the field the regular font, the focused text size and a
     * left padding; the getActivity check guards getResources. On losing focus, the text size goes
     * back to the normal value and the left padding is dropped.
     */
    private View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
        if (v instanceof EditText) {
            final EditText editText = (EditText) v;
            if (hasFocus) {
                editText.post(() -> {
                    FontUtils.applyFont(editText, FontStyle.regular);
                    if (getActivity() != null) {
                        editText.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(
                                R.dimen.profile_input_font_size_focused));
                        editText.setPadding((int) getResources().getDimension(R.dimen.profile_input_margin_left), 0, (int) getResources().getDimension(
                                R.dimen.profile_input_margin), 0);
                    }
                });
            } else {
                // When focus is lost, apps with this one package name keep the regular font and
                // every other app switches to semi-bold.
                if(FacebookSdk.getApplicationContext().getPackageName().equals("com.example.stationapp")) {
                    FontUtils.applyFont(editText, FontStyle.regular);
                }else {
                    FontUtils.applyFont(editText, FontStyle.semi_bold);
                }
                editText.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.profile_input_font_size));
                editText.setPadding(0, 0, (int) getResources().getDimension(
                        R.dimen.profile_input_margin), 0);
            }
        }
    };

    // Tapping the clear icon at the right edge empties the field
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Index 2 of getCompoundDrawables is the right-hand drawable. A tap counts as hitting
            // it when rawX is at least the view's right edge minus the drawable width, e.g. right
            // 1000 and width 48 means rawX 952 or more. It clears only a field without focus and
            // returns true so no click follows. Any other touch returns false and passes through.
            if (v instanceof TextView) {
                final TextView textView = (TextView) v;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Drawable drawable = textView.getCompoundDrawables()[2];
                    if (drawable != null && event.getRawX() >= (v.getRight() - drawable.getBounds().width())) {
                        if (!textView.hasFocus()) {
                            textView.setText("");
                            textView.requestFocus();
                            // Clearing the birthday view also clears the stored value, so
                            // saveProfile compares a null birthday.
                            if (textView.getId() == R.id.registration_birthday) {
                                birthday = null;
                            }
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    };

    /**
     * Reads the chosen Gender from the "genderSelected" extra of a "genderAction" broadcast and
     * shows its title.
     */
    private BroadcastReceiver genderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            selectedGender = (Gender) intent.getSerializableExtra("genderSelected");
            selectTitle.setText(selectedGender.getTitleRes());
        }
    };

    /**
     * A result with no profile data returns after showing the form. The fields then stay empty and
     * profileData stays null, so save does nothing. A null result is treated as an error and its
     * message is shown in a dialog of type 0.
     */
    private void showProfile(FragmentActivity activity, ProfileResult profileResult,
                             ApiError apiError) {
        if (profileResult != null) {
            if (isAdded() && !activity.isFinishing()) {
                profileContainer.setVisibility(View.VISIBLE);
                hideProgress();
                ProfileResponseData data = profileResult.getProfile();
                if (data == null) {
                    return;
                }
                ProfileFlag newsletterFlag = data.getNewsletterFlag();
                boolean isNewsletter = newsletterFlag != null && newsletterFlag.isEnabled();
                String firstName = data.getFirstName();
                String lastName = data.getLastName();
                String street = data.getStreet();
                String zip = data.getZip();
                String city = data.getCity();
                String email = data.getEmail();
                String phone = data.getPhone();
                birthday = data.getBirthday();
                // Without a gender the code is "", the same default saveProfile uses, so an
                // untouched form does not count as a gender change.
                selectedGender = FieldRequirements.getGender(data);
                String genderCode = selectedGender != null ? selectedGender.getValue() : "";
                int selectedGenderTitle = selectedGender != null ? selectedGender.getTitleRes() : R.string.select;
                // The snapshot holds exactly the values written into the fields below, so an
                // unedited form compares equal in saveProfile.
                profileData = new ProfileData(
                        genderCode, firstName,
                        lastName, email, phone, street, zip, birthday, city, isNewsletter
                );

                firstNameET.setText(firstName);
                lastNameET.setText(lastName);
                emailET.setText(email);
                // updateModeViews disables email on the tasks screen. It is enabled again here
                // only when the profile has no email, so the user can enter one.
                if (isTasksScreen && TextUtils.isEmpty(email)) {
                    emailET.setEnabled(true);
                    emailET.setAlpha(1.f);
                }

                streetAndNoET.setText(street);
                zipCodeET.setText(zip);
                placeET.setText(city);
                birthdayET.setText(birthday);
                // With no gender, the title view shows the generic select string.
                selectTitle.setText(selectedGenderTitle);
                phoneET.setText(phone);
                tbNewsLetter.setChecked(isNewsletter);
            }
        } else {
            // Assumes apiError is non-null whenever the profile result is null.
            if (isAdded() && !getActivity().isFinishing()) {
                hideProgress();
                showDialog(0, apiError.getMessage(), null);
            }
        }
    }

    /**
     * Clears the error marks on the activity and on the listed inputs. hideProgress calls this, so
     * every completed request clears them.
     */
    private void resetFields() {
        FormUtils.clearErrors(getActivity());
        FormUtils.clearErrors(firstNameET, lastNameET, birthdayET, emailET, streetAndNoET,
                              placeET, zipCodeET);
    }

    /**
     * Locks saving for as long as a request runs.
     */
    @Override
    public void showProgress() {
        super.showProgress();
        setSaveEnabled(false);
    }

    /**
     * Clears field errors and unlocks saving each time a request finishes, whether it succeeded or
     * failed.
     */
    @Override
    public void hideProgress() {
        super.hideProgress();
        resetFields();
        setSaveEnabled(true);
    }

    /**
     * Does nothing unless both the button and the menu item exist, so before the menu is created
     * the button keeps its clickable state too.
     */
    private void setSaveEnabled(boolean enabled) {
        if (buttonProfileSave == null || saveMenuItem == null) {
            return;
        }

        buttonProfileSave.setClickable(enabled);
        saveMenuItem.setEnabled(enabled);
    }

    private void registerGenderReceiver() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(genderReceiver,
                new IntentFilter("genderAction"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard is hidden through a bound view, so this has to run before unbind.
        UiUtils.hideKeyboard(firstNameET);
        unbinder.unbind();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(genderReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_finished, menu);
        saveMenuItem = menu.findItem(R.id.edit_finished_menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Home goes back and the finished item saves. Either way the result comes from super.
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (id == R.id.edit_finished_menu) {
            saveProfile();
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.registration_birthday)
    void onBirthDayClicked(View v) {
        // The current text is parsed as "dd.MM.yyyy". If parsing fails, for example on an empty
        // field or on hint text that setFieldHint wrote into it, the calendar keeps today's date.
        String birthDay = birthdayET.getText().toString();
        String dateFormatPattern = "dd.MM.yyyy";
        Calendar calendar = Calendar.getInstance();
        DateFormat df = new SimpleDateFormat(dateFormatPattern, Locale.getDefault());
        try {
            calendar.setTime(df.parse(birthDay));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar.MONTH is 0-based and is passed to the picker unchanged; onDateSet adds 1 back.
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The latest date allowed is today, so no future birthday can be picked.
        dpd.setMaxDate(Calendar.getInstance());
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    @OnClick(R.id.profile_delete)
    void onProfileDeleteClicked() {
        // While offline, "try again" calls this method again, so the confirm dialog appears once
        // more before any deletion.
        NetworkUtils.showConfirmDialog(getActivity(), R.string.delete_profile_question, (dialog, which) -> {
            if (!NetworkUtils.isConnected(getActivity())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.not_connected)
                       .setMessage(R.string.verify_connection)
                       .setPositiveButton(R.string.try_again, (d, id) -> onProfileDeleteClicked())
                       .create().show();

            } else {
                deleteProfile();
            }
        });
    }

    @OnClick(R.id.profile_save)
    void onSaveProfileClick() {
        saveProfile();
    }

    @OnClick(R.id.select_title)
    void onSelectTitle() {
        // The title screen is a login-flow fragment (BaseLoginFragment), which the hosts' showFragment
        // doesn't take: it goes on top of this screen in the same container.
        Fragment titleFragment = SelectTitleFragment.newInstance(selectTitle.getText().toString());
        // The greeting string becomes the title of the select-title screen.
        BaseMainFragment.putTitle(titleFragment, getString(R.string.greetings));
        // The container id is taken from this fragment's parent view, so the title screen is added
        // to the same container and pushed on the back stack.
        getParentFragmentManager().beginTransaction().add(((View) getView().getParent()).getId(), titleFragment, SelectTitleFragment.TAG)
                .addToBackStack(SelectTitleFragment.TAG).commit();
        // Error marks are cleared when the title screen is opened.
        resetFields();
    }

    @OnClick(R.id.textViewLogOutAndContinue)
    void logoutAndContinue() {
        if (tasksListener != null) {
            tasksListener.onLogoutAndContinue();
        }
    }

    /**
     * Deletion calls clearSession. On success the app is logged out. On failure a non-null error
     * message is shown in a snackbar anchored on the birthday view.
     */
    private void deleteProfile() {
        showProgress();
        final ApiService api = ApiService.obtain(getActivity());
        api.clearSession((response, error) -> {
            hideProgress();
            if (response != null) {
                ApiService.logout(getActivity());
            } else {
                String errorMessage = error.getMessage();
                if (errorMessage != null) {
                    UiUtils.showSnackbar(birthdayET, errorMessage);
                }
            }
        });
    }

    /**
     * Marks each field's label with "*" when the stored profile-field settings make it required.
     * Birthday and title are labelled only while they are empty, because for those non-EditText
     * views setFieldHint writes the label as text and would overwrite a value.
     */
    private void fillHints() {
        Context context = getActivity();
        List<ProfileField> profileFields = UserPreferences.getInstance(context).getProfileFields();

        setFieldHint(firstNameET, getString(R.string.profile_first_name),
                FieldRequirements.isRequired(profileFields, RegistrationField.FIRST_NAME));
        setFieldHint(lastNameET, getString(R.string.profile_last_name),
                FieldRequirements.isRequired(profileFields, RegistrationField.LAST_NAME));
        setFieldHint(emailET, getString(R.string.profile_email),
                FieldRequirements.isRequired(profileFields, RegistrationField.EMAIL));
        setFieldHint(phoneET, getString(R.string.profile_phone),
                FieldRequirements.isRequired(profileFields, RegistrationField.PHONE));
        setFieldHint(streetAndNoET, getString(R.string.profile_street_and_no),
                FieldRequirements.isRequired(profileFields, RegistrationField.ADDRESS));
        setFieldHint(zipCodeET, getString(R.string.profile_zip),
                FieldRequirements.isRequired(profileFields, RegistrationField.ZIP));
        setFieldHint(placeET, getString(R.string.profile_place),
                FieldRequirements.isRequired(profileFields, RegistrationField.CITY));
        if (TextUtils.isEmpty(birthday)) {
            setFieldHint(birthdayET, getString(R.string.profile_birthday),
                    FieldRequirements.isRequired(profileFields, RegistrationField.BIRTHDAY));
        }
        if (selectedGender == null) {
            setFieldHint(selectTitle, getString(R.string.select),
                    FieldRequirements.isRequired(profileFields, RegistrationField.GENDER));
        }
    }

    private void setFieldHint(View view, String title, boolean isRequired) {
        // Example: title "Phone" with isRequired true gives "Phone*".
        String hint = isRequired ? title + '*' : title;
        TextView textView = (TextView) view;

        // An EditText gets the label as a hint; any other TextView gets it as its text.
        if (view instanceof EditText) {
            textView.setHint(hint);
        } else {
            textView.setText(hint);
        }
    }

    /**
     * Sends the edited values and the newsletter toggle state as a ContentRequest. On success it
     * adopts the new snapshot and tracks the action. On the tasks screen it then hands over to the
     * host; elsewhere it shows a dialog of type 1. A failure shows the error message in a dialog
     * of type 0.
     */
    private void saveProfileOnly(Context context, final ProfileData profileData) {
        ApiService api = ApiService.obtain(context);
        api.updateUserPreferences(context, new ContentRequest(
                profileData.getStreet(), profileData.getBirthday(), profileData.getCity(),
                profileData.getFirstName(), profileData.getLastName(), profileData.getZip(),
                profileData.getPhone(), new Consent(tbNewsLetter.isChecked()),
                null, profileData.getGenderCode()), (response, error) -> {
            hideProgress();
            if (response != null) {
                this.profileData = profileData;
                AnalyticsTracker.trackUserAction(getActivity());
                if (isTasksScreen && tasksListener != null) {
                    tasksListener.onSaveAndLogin();
                } else {
                    showDialog(1,
                            getString(R.string.profile_changed_text), null);
                }
            } else {
                showDialog(0, error.getMessage(), null);
            }
        });
    }

    /**
     * The profile update comes first. Only after it succeeds are the snapshot (new email included)
     * and success dialog applied and the email code requested under a second progress phase. A
     * successful code request opens the confirmation screen.
     */
    private void saveProfileAndChangeEmail(Context context, final ProfileData profileData) {
        final String email = profileData.getEmail();
        final ApiService apiService = ApiService.obtain(context);
        apiService.updateUserPreferences(context, new ContentRequest(
                profileData.getStreet(), profileData.getBirthday(), profileData.getCity(),
                profileData.getFirstName(), profileData.getLastName(), profileData.getZip(),
                profileData.getPhone(), new Consent(tbNewsLetter.isChecked()), null,
                profileData.getGenderCode()), (response, error) -> {
            hideProgress();
            if (response != null) {
                this.profileData = profileData;
                AnalyticsTracker.trackUserAction(getActivity());
                showDialog(1,
                        getString(R.string.profile_changed_text), null);
                // Request email code only after profile is saved.
                showProgress();
                apiService.requestCode(new EmailRequest(email), (codeResponse, codeError) -> {
                    hideProgress();
                    if (codeResponse != null) {
                        openEmailConfirmation(email);
                    } else {
                        showDialog(0, codeError.getMessage(), null);
                    }
                });
            } else {
                showDialog(0, error.getMessage(), null);
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is 0-based, so 1 is added. Day 5, month 2, year 1990 gives "05.03.1990", the
        // format onBirthDayClicked parses.
        String date = String.format(Locale.getDefault(), "%02d.%02d.%04d", dayOfMonth, (monthOfYear + 1), year);
        birthday = date;
        birthdayET.setText(date);
    }

    /**
     * Reads the form and compares it with the snapshot. It checks, in this order, required fields,
     * zip length, phone format and connectivity, and stops with a message at the first failure.
     * Only then does it dispatch.
     */
    private void saveProfile() {
        if (profileData == null) {
            return;
        }

        final String firstName = firstNameET.getText().toString();
        final String lastName = lastNameET.getText().toString();
        final String email = emailET.getText().toString();
        final String phone = phoneET.getText().toString();
        final String city = placeET.getText().toString();
        final String street = streetAndNoET.getText().toString();
        final String zip = zipCodeET.getText().toString();
        // The newsletter baseline comes from the snapshot, so only a toggle state different from
        // the loaded or last saved one counts as a change.
        final boolean newsletter = profileData.isNewsletter();
        final String genderCode = selectedGender != null ? selectedGender.getValue() : "";

        boolean emailChanged = !TextUtils.equals(profileData.getEmail(), email);
        boolean profileChanged = !TextUtils.equals(profileData.getFirstName(), firstName)
                || !TextUtils.equals(profileData.getLastName(), lastName)
                || !TextUtils.equals(profileData.getPhone(), phone)
                || !TextUtils.equals(profileData.getBirthday(), birthday)
                || !TextUtils.equals(profileData.getCity(), city)
                || !TextUtils.equals(profileData.getStreet(), street)
                || !TextUtils.equals(profileData.getZip(), zip)
                || tbNewsLetter.isChecked() != newsletter
                || !TextUtils.equals(profileData.getGenderCode(), genderCode);

        List<ProfileField> profileFields = UserPreferences.getInstance(getActivity()).getProfileFields();
        // Arguments are positional and must follow the index order hasMissingRequired expects,
        // which differs from ProfileData's order.
        if (hasMissingRequired(profileFields, firstName, lastName, email, phone, birthday, city, street, zip, genderCode)) {
            UiUtils.showSnackbar(firstNameET, R.string.error_fill_in_required_fields);
            return;
        }
        // A non-empty zip must be exactly 5 characters; "1234" is rejected and an empty zip passes
        // here.
        if (!TextUtils.isEmpty(zip) && zip.length() != 5) {
            UiUtils.showSnackbar(firstNameET, R.string.error_zip_code_invalid);
            return;
        }
        if (!TextUtils.isEmpty(phone) && !PhoneValidator.isValid(phone)) {
            UiUtils.showSnackbar(firstNameET, R.string.error_phone_invalid);
            return;
        }
        // Connectivity is checked only when profile fields changed, so a change to the email alone
        // skips it. "Try again" reruns saveProfile, which reads the fields again.
        if (profileChanged && !NetworkUtils.isConnected(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.not_connected)
                    .setMessage(R.string.verify_connection)
                    .setPositiveButton(de.antennemv.extra.R.string.try_again, (dialog, id) -> saveProfile())
                    .create().show();
            return;
        }
        // The new values become this.profileData only in the success callbacks.
        final ProfileData profileData = new ProfileData(genderCode, firstName, lastName, email, phone, street, zip, birthday, city, tbNewsLetter.isChecked());
        dispatchSave(profileChanged, emailChanged, profileData);
    }

    /**
     * On the tasks screen the email is greyed out and locked, the text and button say
     * save-and-login, logout-and-continue is shown and delete is hidden. The settings screen is
     * the reverse.
     */
    private void updateModeViews() {
        emailET.setEnabled(!isTasksScreen);
        emailET.setAlpha(isTasksScreen ? 0.5f : 1.f);
        textViewInfoText.setText(isTasksScreen
                ? R.string.profile_text_tasks : R.string.profile_text);
        buttonProfileSave.setText(isTasksScreen
                ? R.string.save_and_login : R.string.save);
        textViewLogOutAndContinue.setVisibility(isTasksScreen ? View.VISIBLE : View.GONE);
        profileDelete.setVisibility(isTasksScreen ? View.GONE : View.VISIBLE);
    }

    /**
     * Checks fields in a fixed order and stops at the first required one that is empty. Index 4 is
     * birthday, 5 city, 6 street, 7 zip and 8 gender code.
     */
    private boolean hasMissingRequired(List<ProfileField> fields, String... userData) {
        return isMissingRequired(fields, RegistrationField.FIRST_NAME, userData[0])
                || isMissingRequired(fields, RegistrationField.LAST_NAME, userData[1])
                || isMissingRequired(fields, RegistrationField.EMAIL, userData[2])
                || isMissingRequired(fields, RegistrationField.PHONE, userData[3])
                || isMissingRequired(fields, RegistrationField.BIRTHDAY, userData[4])
                || isMissingRequired(fields, RegistrationField.CITY, userData[5])
                || isMissingRequired(fields, RegistrationField.ADDRESS, userData[6])
                || isMissingRequired(fields, RegistrationField.ZIP, userData[7])
                || isMissingRequired(fields, RegistrationField.GENDER, userData[8]);
    }

    private boolean isMissingRequired(List<ProfileField> fields, RegistrationField field, String fieldValue) {
        // A field counts as missing only if it is required and its value is null or empty.
        return FieldRequirements.isRequired(fields, field) && TextUtils.isEmpty(fieldValue);
    }

    /**
     * Called as dispatchSave(profileChanged, emailChanged, ...). Only profile fields changed goes
     * to saveProfileOnly, only the email changed goes to requestEmailChange, and both changed goes
     * to saveProfileAndChangeEmail. With neither changed, the progress shown just above is hidden
     * at once, so no request is sent; on the tasks screen the profile, complete as it is, hands
     * over to the host as a save does. Every other branch hides progress in its own callback.
     */
    private void dispatchSave(boolean profileChanged, boolean emailChanged, ProfileData profileData) {
        showProgress();
        if (profileChanged || emailChanged) {
            final boolean profileSaveOnly = profileChanged && !emailChanged;
            final boolean emailRequestOnly = !profileChanged && emailChanged;
            if (profileSaveOnly) {
                saveProfileOnly(getActivity(), profileData);
            } else if (emailRequestOnly) {
                requestEmailChange(getActivity(), profileData);
            } else {
                saveProfileAndChangeEmail(getActivity(), profileData);
            }
        } else {
            hideProgress();
            if (isTasksScreen && tasksListener != null) {
                tasksListener.onSaveAndLogin();
            }
        }
    }

    /**
     * Only requests a code for the new email; no profile update is sent. On success the snapshot
     * already takes the unconfirmed email before the confirmation screen opens.
     */
    private void requestEmailChange(Context context, final ProfileData profileData) {
        final String email = profileData.getEmail();
        ApiService.obtain(context).requestCode(new EmailRequest(email), (response, error) -> {
            hideProgress();
            if (response != null) {
                this.profileData = profileData;
                openEmailConfirmation(email);
            } else {
                showDialog(0, error.getMessage(), null);
            }
        });
    }

    private void openEmailConfirmation(String email) {
        // The extras mark the flow as an email update and carry the address. Request code 1003
        // must match the check in onActivityResult.
        Intent i = RegisterActivity.createEmailCodeIntent(getActivity(), false);
        i.putExtra("update_email", true);
        i.putExtra("email_to_confirm", email);
        startActivityForResult(i,
                1003);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK finishes the host activity only on the tasks screen; the settings screen stays
        // as it is. Any other result clears the stored verification email. It then puts the stored
        // profile's email back into both the snapshot and the field, so they match again. If there
        // is no stored profile or email, the field keeps the unconfirmed address.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                if (isTasksScreen) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            } else {
                UserPreferences.getInstance(getContext()).setVerificationEmail(null);
                ProfileResponseData profileData = UserPreferences.getInstance(getContext()).getProfile();
                if (profileData != null) {
                    String email = profileData.getEmail();
                    if (email != null) {
                        this.profileData.setEmail(email);
                        emailET.setText(email);
                    }
                }
            }
        }
    }
}
