/*
 * Hosts the main screen: fragments in a content frame, either as a root with the back stack
 * cleared or pushed onto that stack, and a bottom navigation bar whose taps pass connectivity and
 * login checks before reaching handleMenuItem. Launch intents, and a receiver registered only
 * between onStart and onStop, feed Command and CommandNew objects into processCommand and
 * processNewCommand, which play channels, pick tabs or open screens. Login-gated actions start
 * registration with request code 1001 and carry their target in extras that handleActivityResult
 * reads back. Receivers held from onCreate to onDestroy show timed ad banners, refresh the
 * messenger badge and open alert dialogs.
 */
package com.obvetix.radiolikemee;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.os.HandlerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import chat.sdk.core.callback.UnreadCountCallback;

import com.obvetix.radiolikemee.ads.AdPolicy;
import com.obvetix.radiolikemee.ads.BannerInfo;
import com.obvetix.radiolikemee.ads.BannerTracker;
import com.obvetix.radiolikemee.ads.broadcast.AdsIntentParser;
import com.obvetix.radiolikemee.ads.broadcast.AdsReceiverRegistry;
import com.obvetix.radiolikemee.notification2.AlertReceiverRegistry;
import com.obvetix.radiolikemee.notification2.WdwAlerts;
import com.obvetix.radiolikemee.api.ApiService;
import com.obvetix.radiolikemee.api.ChannelTracker;
import com.obvetix.radiolikemee.chat.ChatBroadcastRegistry;
import com.obvetix.radiolikemee.chat.MessengerCallbacks;
import com.obvetix.radiolikemee.chat.PushMessaging;
import com.obvetix.radiolikemee.commons.AlarmDefaults;
import com.obvetix.radiolikemee.commons.image.ImageLoader;
import com.obvetix.radiolikemee.commons.oldAlarms.OldAlarmMigrator;
import com.obvetix.radiolikemee.model.Command;
import com.obvetix.radiolikemee.model.CommandNew;
import com.obvetix.radiolikemee.model.CommandParser;
import com.obvetix.radiolikemee.model.MenuItem;
import com.obvetix.radiolikemee.music.model.MediaItemData;
import com.obvetix.radiolikemee.parse.Logger;
import com.obvetix.radiolikemee.parse.NetworkUtils;
import com.obvetix.radiolikemee.ui.NewsLetterActivity;
import com.obvetix.radiolikemee.ui.dialogs.WdwAlertDialog;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;
import com.obvetix.radiolikemee.ui.fragments.alarm.alarmlist.AlarmFragment;
import com.obvetix.radiolikemee.ui.fragments.alarm.setalarm.AlarmOptionsFragment;
import com.obvetix.radiolikemee.ui.fragments.alarm.setalarm.SetAlarmFragment;
import com.obvetix.radiolikemee.ui.fragments.messenger.MessengerFragment;
import com.obvetix.radiolikemee.ui.fragments.settings.ContactFragment;
import com.obvetix.radiolikemee.ui.fragments.settings.SelectIssueFragment;
import com.obvetix.radiolikemee.ui.fragments.sleep.SleepTimerFragment;
import com.obvetix.radiolikemee.ui.home.HomeFragment;
import com.obvetix.radiolikemee.ui.player.PlaybackControlsFragment;
import com.obvetix.radiolikemee.ui.player.PlayerFragment;
import com.obvetix.radiolikemee.ui.podcast.home.PodcastsHomeFragment;
import com.obvetix.radiolikemee.ui.podcast.series.PodcastSeriesFragment;
import com.obvetix.radiolikemee.ui.registration.RegisterActivity;
import com.obvetix.radiolikemee.ui.views.CustomBottomNavigationView;
import com.obvetix.regiocastapi.model.Config;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class MainActivity extends BasePlaybackActivity implements CustomBottomNavigationView.OnNavigationItemSelectedListener,
        BaseMainFragment.FragmentListener, SelectIssueFragment.IssueSelectionListener {

    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Shared by every instance and bound to the main looper, so the delayed badge refresh, channel
     * play action and banner hide all run on the UI thread. Banner hides are posted with adBanner
     * as their token so they can be cancelled on their own.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Content frame for all fragments, and also the root of the search for the sticky offset view
     * in setContentBottomMargin.
     */
    @BindView(R.id.frameLayoutContent)
    FrameLayout fragmentContainer;
    @BindView(R.id.actionBarTitle)
    protected TextView actionBarTitle;
    @BindView(R.id.app_background)
    protected ImageView appBackground;
    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.bottomNavigationView)
    protected CustomBottomNavigationView bottomNavigationView;
    @BindView(R.id.ad_banner_image)
    protected ImageView adBannerImage;
    @BindView(R.id.ad_banner)
    protected RelativeLayout adBanner;
    @BindView(R.id.close_ad_second)
    protected CustomTextView closeAd2;
    @BindView(R.id.close_ad)
    protected ImageView closeAD;

    /**
     * Channel that was playing when stopStream ran; startStream replays it and does nothing while
     * it is null.
     */
    private String restartChannelId;

    /**
     * Shows a banner for each ads broadcast that parses to a BannerInfo; an intent that parses to
     * null is ignored.
     */
    private BroadcastReceiver bannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BannerInfo bannerInfo = AdsIntentParser.parse(intent);
            if (bannerInfo != null) {
                showBanner(context, bannerInfo);
            }
        }
    };

    /**
     * Waits one second before asking for the unread count, then updates the badge; each broadcast
     * posts its own refresh, so several broadcasts in a row lead to several requests.
     */
    private BroadcastReceiver messengerCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MAIN_HANDLER.postDelayed(() -> refreshMessengerBadge(MainActivity.this), 1000);
        }
    };

    /**
     * The broadcast's action string is passed unchanged to the alert dialog.
     */
    private BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showWwdAlert(intent.getAction());
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views must be bound before anything below touches toolbar, bottomNavigationView or
        // appBackground.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }

        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        bottomNavigationView.hidePodcastsButton();

        // On every back stack change the intent from getLastIntent is checked for a newsletter
        // request; because openNewsletterIfRequested removes the flag, one request opens the
        // newsletter screen once.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> openNewsletterIfRequested(getLastIntent()));

        if (!AlarmDefaults.isAlarmMigrationDone(this)) { // Start new alarm migration if needed.
            OldAlarmMigrator.getInstance().start(getApplicationContext());
        }

        // Color the Recent Apps title
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Gives the recents entry the app name, the launcher icon and color4 as its header
            // color.
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(
                    getResources().getString(R.string.app_name),
                    BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher),
                    getResources().getColor(R.color.color4));
            setTaskDescription(td);
        }
        // Precedence is "command", then "command_new", then the intent's data URI. Only a fresh
        // start runs them or selects home, so a restored activity keeps its restored fragments.
        Command command = savedInstanceState == null ? getIntent().getParcelableExtra("command") : null;
        CommandNew commandNew = savedInstanceState == null ? getIntent().getParcelableExtra("command_new") : null;
        Uri dataUri = savedInstanceState == null ? getIntent().getData() : null;
        if (command != null) {
            processCommand(command);
        } else if (commandNew != null) {
            processNewCommand(commandNew);
        } else if (dataUri != null) {
            // A data URI is turned into a Command with an empty second argument and false, then
            // handled like an explicit command extra.
            processCommand(CommandParser.UriCommandFactory.create(dataUri, "", false));
        } else {
            Logger.log(TAG, "processCommand: no command");
            if (savedInstanceState == null) {
                bottomNavigationView.selectHome();
            }
        }

        // Posted so the padding is applied once the view is attached; the integer resource is in
        // dp and is converted to pixels, and any failure is only logged, leaving the background
        // unpadded.
        appBackground.post(() -> {
            try {
                appBackground.setPadding(0, NetworkUtils.dpToPx(this, getResources().getInteger(R.integer.background_padding_top_main)), 0, 0);
            } catch (Exception e) {
                Logger.log(e.toString());
            }
        });

        // attachActivity reports whether this launch is for chat; if so the messenger opens
        // instead of the first newsletter check. The check below runs in both cases, and since the
        // flag is removed on first use the newsletter screen starts at most once per intent.
        boolean isChatActivity = PushMessaging.attachActivity(this);
        if (isChatActivity) {
            openDefaultMessenger();
        } else {
            openNewsletterIfRequested(getIntent());
        }
        openNewsletterIfRequested(getIntent());
        // These receivers live from here to onDestroy, unlike commandReceiver, which lives only
        // while the activity is started.
        AdsReceiverRegistry.register(this, bannerReceiver);
        ChatBroadcastRegistry.register(this, messengerCountReceiver);
        // Without chat the navigation bar switches to its alternate chat icons.
        if (!PushMessaging.isChatAvailable()) {
            bottomNavigationView.setChatIcons();
        }
        registerAlertReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering mirrors the registrations made in onCreate.
        AdsReceiverRegistry.unregister(this, bannerReceiver);
        ChatBroadcastRegistry.unregister(this, messengerCountReceiver);
        AlertReceiverRegistry.unregister(this, alertReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check keeps a repeated onStart from registering a second receiver; the receiver
        // is not exported, so other apps cannot deliver action_command to it.
        if (commandReceiver == null) {
            commandReceiver = new CommandReceiver();
            registerReceiver(commandReceiver, new IntentFilter("action_command"),
                    Context.RECEIVER_NOT_EXPORTED);
        }
        // The badge is refreshed each time the screen becomes visible again.
        updateMessengerCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the field lets the next onStart register a fresh receiver.
        if (commandReceiver != null) {
            unregisterReceiver(commandReceiver);
            commandReceiver = null;
        }
    }

    @Override
    public void resetNavigation() {
        bottomNavigationView.hideMessengerCount();
    }

    @Override
    public void setTitle(CharSequence title) {
        actionBarTitle.setText(title);
    }

    @Override
    protected void onFragmentChanged(Fragment fragment) {
        // A screen without a title of its own (home, the player) shows the bar's own title, the app's name.
        setTitle(getString(R.string.app_name));
        super.onFragmentChanged(fragment);
    }

    @Override
    public void showAlarm() {
        // The alarm tab is marked before the alarm list replaces the current content as a new
        // root.
        bottomNavigationView.selectAlarm();
        BaseMainFragment _alarmFragment = AlarmFragment.newInstance();
        BaseMainFragment.putTitle(_alarmFragment, getString(R.string.alarm));
        showRootFragment(_alarmFragment);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @OnClick(R.id.close_ad)
    public void hideBanner(View view) {
        adBanner.setVisibility(View.GONE);
    }

    @OnClick(R.id.close_ad_second)
    public void hideBanner2(View view) {
        adBanner.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requests started from a fragment come back with the fragment's index in the upper 16
        // bits, and masking leaves the code the fragment passed. For example 66537 (65536 + 1001)
        // with RESULT_OK (-1) masks to 1001 and is handled as 1001. Only when the masked code
        // equals resultCode is the unmasked code passed on instead.
        int maskedRequestCode = requestCode & 0xffff;
        if (maskedRequestCode != resultCode) {
            handleActivityResult(maskedRequestCode, resultCode, data);
        } else {
            handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Options set on the alarm options screen are pushed into the set-alarm screen before back
        // removes the options screen.
        applyAlarmOptions();
        // Root means an empty back stack (a tab's root fragment has no entry), home selected and no
        // player fragment present. Only then does back finish the activity.
        if (isRootNavigation()) {
            finish();
        } else if (!NetworkUtils.isConnected(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.not_connected)
                    .setMessage(R.string.verify_connection)
                    .setPositiveButton(R.string.try_again, (dialog, which) -> onBackPressed())
                    .create()
                    .show();
        } else {
            // A tab's root screen has no back stack entry, so back from it switches to home
            // instead of popping.
            if (isAtOtherTabRoot()) {
                bottomNavigationView.selectHome();
            } else {
                try {
                    super.onBackPressed();
                } catch (IllegalStateException e) {
                    // An IllegalStateException thrown while popping is handed to
                    // handleBackStackError instead of crashing the activity.
                    handleBackStackError();
                }
            }
        }
    }

    private void applyAlarmOptions() {
        // Looked up by the literal tag, so the options are applied only if the options fragment
        // was added under exactly that tag; otherwise nothing happens.
        Fragment this_fragment = getSupportFragmentManager().findFragmentByTag("AlarmOptionsFragment");
        if (this_fragment instanceof AlarmOptionsFragment) {
            AlarmOptionsFragment optionsFragment = (AlarmOptionsFragment) this_fragment;
            updateSetAlarmFragment(optionsFragment.getVolume(), optionsFragment.isVibrationEnabled(), optionsFragment.isSnoozeEnabled());
        }
    }

    private void showBanner(Context context, BannerInfo bannerInfo) {
        String banner_type = bannerInfo.getType();
        String banner_image_url = bannerInfo.getImageUrl();
        // Nothing is shown without an image URL, without a type, or when the ad policy refuses
        // display ads.
        if (!TextUtils.isEmpty(banner_image_url) && banner_type != null && new AdPolicy(context).shouldShowDisplayAd()) {
            // A banner that arrives while another is visible is dropped; only a hidden banner area
            // takes a new one.
            if (adBanner.getVisibility() == View.GONE) {
                // Only the banner_type_iris type shows the two close controls; other types are
                // hidden only by the timer.
                boolean is_iris = banner_type.equals("banner_type_iris");
                // The old bitmap is cleared first so the previous banner never shows while the new
                // image loads.
                adBannerImage.setImageBitmap(null);
                adBanner.setVisibility(View.VISIBLE);
                closeAD.setVisibility(is_iris ? View.VISIBLE : View.GONE);
                closeAd2.setVisibility(is_iris ? View.VISIBLE : View.GONE);

                int image_size = getResources().getInteger(R.integer.banner_image_size);
                ImageLoader.getInstance().loadImage(context, adBannerImage, banner_image_url, image_size);
                String url = bannerInfo.getLinkUrl();
                // A missing duration counts as 0, which becomes the 6 second default below.
                long sec = bannerInfo.getDuration() == null ? 0 : bannerInfo.getDuration();

                // The impression is tracked when the banner is shown, before any click.
                BannerTracker.trackImpression(context, bannerInfo);
                adBannerImage.setOnClickListener(v -> {
                    // A click opens the link only if it is non-empty and some activity can handle
                    // ACTION_VIEW for it; otherwise the click does nothing.
                    if (url != null && !TextUtils.equals(url, "")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                            startActivity(intent);
                        }
                    }
                });

                //6s is default
                sec = sec == 0 ? 6 : sec;
                //removes the pending hide of an earlier banner (posted under the banner view)
                MAIN_HANDLER.removeCallbacksAndMessages(adBanner);
                //adds a new post
                HandlerCompat.postDelayed(MAIN_HANDLER, () -> {
                    // Runs sec * 1000 ms after display, for example 6000 ms for a missing duration
                    // or 15000 ms for a duration of 15, and hides the banner together with both
                    // close controls.
                    if (adBanner != null) {
                        adBanner.setVisibility(View.GONE);
                        closeAD.setVisibility(View.GONE);
                        closeAd2.setVisibility(View.GONE);
                    }
                }, adBanner, sec * 1000);

            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Offline, a dialog offers to retry the same selection; returning false leaves the tab
        // unselected.
        if (!NetworkUtils.isConnected(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.not_connected)
                    .setMessage(R.string.verify_connection)
                    .setPositiveButton(R.string.try_again, (dialog, which) -> onNavigationItemSelected(menuItem))
                    .create()
                    .show();
        } else if (!ApiService.obtain(this).isLoggedIn() && menuItem.requiresLogin()) {
            // The registration screen gets the item in its extras and handleActivityResult selects
            // it after a successful login; returning false keeps the tab from being selected now.
            startRegistration(menuItem);
        } else {
            return handleMenuItem(menuItem);
        }
        return false;
    }

    /**
     * Returns true only when a fragment was shown as the new root; the messenger item returns
     * false whichever way it opens, and openMessengerFragment marks the messenger tab itself.
     */
    private boolean handleMenuItem(MenuItem menuItem) {
        if (PushMessaging.isMessengerItem(menuItem)) {
            if (PushMessaging.isChatAvailable()) {
                openDefaultMessenger();
            } else {
                final Config config = ChannelTracker.getConfig(this);
                // Without chat, the message from the channel config becomes the messenger's
                // opening copy, falling back to km_general_message when the config or its message
                // is missing.
                showMessage(config != null && config.getMessengerMessage() != null ? config.getMessengerMessage() : getString(R.string.km_general_message));
            }
        } else {
            // A null fragment still clears the back stack in showRootFragment but adds nothing.
            showRootFragment(menuItem.getFragment());
            return true;
        }
        return false;
    }

    @Override
    public void refreshContent() {
        // HomeFragment is found by its class name, the tag showRootFragment uses and showFragment
        // uses when given no tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).onRefresh();
        }
    }

    @Override
    public void setActionBarVisible(boolean visible) {
        // Nothing happens when there is no support action bar.
        if (getSupportActionBar() != null) {
            if (visible) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    @Override
    public void setToolbarColor(int color) {
        toolbar.setBackgroundColor(color);
    }

    @Override
    public void onPlayerControlsClicked() {
        // The controls open the player screen themselves; the host has nothing more to do.
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A registration's newsletter step is taken whoever asked for the login: a fragment's
        // request (settings, home) comes back under the code the fragment library gave it.
        if (resultCode == RESULT_OK) {
            openNewsletterIfRequested(data);
        }
        // Only a successful 1001 result with data goes on: a selected menu item takes precedence
        // over the messenger extras, and the tab is marked only when handleMenuItem showed a
        // fragment.
        if (resultCode == RESULT_OK && requestCode == 1001 && data != null) {
            MenuItem menuItem = data.getParcelableExtra("selected_menu_item");
            if (menuItem != null) {
                if (handleMenuItem(menuItem)) {
                    bottomNavigationView.selectMenuItem(menuItem);
                }
            } else if (data.getBooleanExtra("open_messenger", false)) {
                // These keys are the ones openMessengerChat puts on the login intent; the strings
                // must stay identical on both sides.
                openMessenger(data.getStringExtra("messenger_element_id"),
                        data.getStringExtra("messenger_topic"),
                        data.getStringExtra("messenger_copy"),
                        data.getStringExtra("messenger_agent_type"),
                        data.getStringExtra("messenger_agent_id"),
                        data.getStringExtra("messenger_chat_key"),
                        data.getStringExtra("messenger_chat_key_value"));
            }
        }
    }

    private void openDefaultMessenger() {
        // Opens the messenger with no topic, copy, agent or chat key.
        showMessage(null);
    }

    private void showMessage(String copy) {
        openMessenger(null, null, copy, null, null, null, null);
    }

    private void showWwdAlert(String action) {
        // Shown as a dialog fragment under a fixed tag.
        WdwAlertDialog.newInstance(action).show(getSupportFragmentManager(), "WWD_ALERT_DIALOG");
    }

    private boolean isRootNavigation() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // While the player fragment exists back never counts as root, so it goes to the back stack
        // handling instead of finishing.
        if (fragmentManager.findFragmentByTag(PlayerFragment.class.getSimpleName()) instanceof PlayerFragment) {
            return false;
        }

        // Example: home tab, no entries and no player gives true and back finishes; on the alarm
        // tab's root it gives false, and isAtOtherTabRoot sends back to home.
        return fragmentManager.getBackStackEntryCount() == 0 && bottomNavigationView.isHomeSelected();
    }

    private boolean isAtOtherTabRoot() {
        return getSupportFragmentManager().getBackStackEntryCount() == 0 && !bottomNavigationView.isHomeSelected();
    }

    private void processCommand(Command command) {
        Logger.log(TAG, "processCommand: " + command);
        switch (command.getType()) {
            case CHANNEL:
                // The channel starts at once; the play action on the controls fragment waits one
                // second and is skipped if that fragment has not been added by then.
                playbackViewModel.playChannel(command.getValue());
                MAIN_HANDLER.postDelayed(() -> {
                    PlaybackControlsFragment controlsFragment = (PlaybackControlsFragment) getSupportFragmentManager()
                            .findFragmentByTag("PlaybackControlsFragment");
                    if (controlsFragment != null) {
                        controlsFragment.handlePlayAction(toolbar, true, playbackViewModel);
                    }
                }, 1000);
                break;
            case SMART_LINK:
                // Smart link values other than messenger, sleep_aid and alarm_overview are
                // ignored.
                if (TextUtils.equals(command.getValue(), "messenger")) {
                    // The messenger link goes through the same connectivity and login checks as a
                    // tap on that tab.
                    onNavigationItemSelected(new MenuItem(R.id.participate_menu_item, getString(R.string.messenger), true));
                } else if (TextUtils.equals(command.getValue(), "sleep_aid")) {
                    // Opens the sleep timer without a media item, pushed onto the back stack.
                    showFragment(SleepTimerFragment.newInstance((MediaItemData) null), getString(R.string.sleep), "SleepTimerFragment");
                } else if (TextUtils.equals(command.getValue(), "alarm_overview")) {
                    showAlarm();
                }
                break;
        }
    }

    private void processNewCommand(CommandNew command) {
        String value = command.getValue();
        switch (command.getType()) {
            case STREAM:
            case WEB:
            case AUDIO:
            case PODCAST_EPISODE:
                // Stream, web, audio and episode commands all become a new home root that receives
                // the command.
                showRootFragment(HomeFragment.newInstance(command));
                break;
            case PODCAST:
                // Podcast screens are pushed above the content after the home tab is marked.
                bottomNavigationView.selectHome();
                showFragment(PodcastsHomeFragment.newInstance(), null, PodcastsHomeFragment.class.getName());
                break;
            case PODCAST_SERIE:
                bottomNavigationView.selectHome();
                showFragment(PodcastSeriesFragment.newInstance(value), null, PodcastSeriesFragment.class.getName());
                break;
            case ALARM:
                // Tabs are picked by index, 2 here and 1 for messenger below; command types not
                // listed do nothing.
                bottomNavigationView.selectTab(2);
                break;
            case MESSENGER:
                bottomNavigationView.selectHome();
                bottomNavigationView.selectTab(1);
                break;
            case HOME:
                bottomNavigationView.selectHome();
                break;
        }
    }

    /**
     * Forwards to updateMessengerCount on the given activity; the delayed runnable in
     * messengerCountReceiver calls it.
     */
    static void refreshMessengerBadge(MainActivity activity) {
        activity.updateMessengerCount();
    }

    private void updateMessengerCount() {
        // The count arrives through a callback; a failure leaves the badge as it was.
        PushMessaging.runWithContext(this, new UnreadCountCallback() {
            @Override
            public void onCountReceived(final int count) {
                bottomNavigationView.setMessengerCount(count);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private void openNewsletterIfRequested(Intent data) {
        // A null intent, such as a result without data, is ignored.
        if (data != null && data.getBooleanExtra("ARG_NEWSLETTER", false)) {
            // Asked once: the flag is taken off, so later checks of the same intent find none.
            data.removeExtra("ARG_NEWSLETTER");
            startActivity(new Intent(MainActivity.this, NewsLetterActivity.class));
        }
    }

    @Override
    protected void addFragment(BaseMainFragment fragment, String tag, boolean addToBackStack) {
        // Every fragment add also hides the progress bar, whether it was shown or not.
        super.addFragment(fragment, tag, addToBackStack);
        hideProgress();
    }

    @Override
    public void showFragment(BaseMainFragment fragment, String title, String tag) {
        BaseMainFragment.putTitle(fragment, title);
        // An empty or null tag falls back to the fragment's class name, the same tag
        // showRootFragment uses; either way the fragment is pushed onto the back stack so back
        // returns to the screen below.
        if (TextUtils.isEmpty(tag)) {
            addFragment(fragment, fragment.getClass().getName(), true);
        } else {
            addFragment(fragment, tag, true);
        }
    }

    @Override
    public void openMessengerChat(String elementId, String topic, String copy, String agentType, String agentId, String
            chatKey, String chatKeyValue) {
        // Logged in, the chat opens now; otherwise the arguments ride on the login intent and
        // handleActivityResult opens the chat after a successful login under code 1001.
        if (ApiService.obtain(this).isLoggedIn()) {
            openMessenger(elementId, topic, copy, agentType, agentId, chatKey, chatKeyValue);
        } else {
            Intent register = RegisterActivity.createLoginIntent(this);
            register.putExtra("messenger_element_id", elementId);
            register.putExtra("messenger_topic", topic);
            register.putExtra("messenger_copy", copy);
            register.putExtra("messenger_agent_type", agentType);
            register.putExtra("messenger_agent_id", agentId);
            register.putExtra("messenger_chat_key", chatKey);
            register.putExtra("messenger_chat_key_value", chatKeyValue);
            register.putExtra("open_messenger", true);
            startActivityForResult(register, 1001);
        }
    }

    @Override
    public void stopStream() {
        // The playing channel is kept, so startStream plays it again with the stored quality.
        restartChannelId = playbackViewModel.getCurrentChannelId();
        playbackViewModel.stopStream();
    }

    @Override
    public void startStream() {
        // Nothing plays until stopStream has stored a channel.
        if (restartChannelId != null) {
            playbackViewModel.playChannel(restartChannelId);
        }
    }

    @Override
    public void onLogout() {
        // A logout can change the unread count, so the badge is asked for again.
        updateMessengerCount();
    }

    @Override
    public void onIssueSelected(String issue) {
        // The issue picker is popped, then the contact screen, found by ContactFragment.TAG, gets
        // the choice; if it is not found the choice is dropped.
        getSupportFragmentManager().popBackStack();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ContactFragment.TAG);
        if (fragment instanceof ContactFragment) {
            ((ContactFragment) fragment).setSelectedIssue(issue);
        }
    }

    private void startRegistration(MenuItem menuItem) {
        // Code 1001 makes handleActivityResult treat the result as a login for this menu item.
        Intent register = RegisterActivity.createLoginIntent(this);
        register.putExtra("selected_menu_item", menuItem);
        startActivityForResult(register, 1001);
    }

    private void openMessenger(String elementId, String topic, String copy, String agentType, String agentId, String chatKey,
                               String chatKeyValue) {
        // Without a login nothing happens; callers that must prompt for a login go through
        // openMessengerChat first.
        if (!ApiService.obtain(MainActivity.this).isLoggedIn()) {
            return;
        }
        if (PushMessaging.isChatAvailable()) {
            // With chat available the messenger opens as a tab root and only topic and copy are
            // used; the agent and chat key arguments go only to startChat.
            openMessengerFragment(topic, copy);
        } else {
            PushMessaging.startChat(MainActivity.this, elementId, copy, agentType, agentId, chatKey, chatKeyValue,
                    new MessengerCallbacks() {
                        @Override
                        public void onChatOpened() {
                            hideProgress();
                        }

                        @Override
                        public void onChatFailed() {
                            hideProgress();
                        }

                        @Override
                        public void onChatLoading() {
                            showProgress();
                        }
                    });
        }
    }

    private void openMessengerFragment(String topic, String copy) {
        // The messenger tab is marked, then the fragment replaces the content as a new root.
        bottomNavigationView.selectMessenger();
        MessengerFragment messengerFragment = MessengerFragment.newInstance(topic, copy);
        BaseMainFragment.putTitle(messengerFragment, getString(R.string.messenger));
        showRootFragment(messengerFragment);
    }

    private void showRootFragment(BaseMainFragment fragment) {
        // The back stack is emptied before the add, so the new fragment has no entry and back from
        // it is decided by isAtOtherTabRoot or isRootNavigation.
        clearBackStack();
        if (fragment != null) {
            addFragment(fragment, fragment.getClass().getName(), false);
        }
    }

    @Override
    protected void onControlsVisibilityChanged(View controls, boolean visible) {
        // The offset is the controls' measured height, or 70 dp in pixels before they have been
        // measured; a measured 168 px gives 168 when visible is false and 0 when visible is true.
        int bottomContentOffset = controls.getMeasuredHeight();
        if (bottomContentOffset <= 0) {
            bottomContentOffset = NetworkUtils.dpToPx(this, 70);
        }
        setContentBottomMargin(visible ? 0 : bottomContentOffset);
    }

    @Override
    protected void onControlsHidden(View controls) {
        // Hidden controls take no space, so the margin goes back to 0.
        setContentBottomMargin(0);
    }

    private void setContentBottomMargin(int margin) {
        // Posted so the search runs after the current fragment's views are in place. A view
        // carrying the sticky offset tag takes the margin and the container drops to 0; without
        // one the container takes it. The background's margin below is set at once, outside the
        // post.
        fragmentContainer.post(() -> {
            ViewGroup stickyOffsetView = (ViewGroup) fragmentContainer.findViewWithTag(getString(R.string.sticky_offset_view));
            if (stickyOffsetView != null) {
                setViewBottomMargin(stickyOffsetView, margin);
                setViewBottomMargin(fragmentContainer, 0);
            } else {
                setViewBottomMargin(fragmentContainer, margin);
            }
        });
        setViewBottomMargin(appBackground, margin);
    }

    private void setViewBottomMargin(View view, int margin) {
        // Views whose layout params carry no margins are left unchanged; the other three margins
        // are kept as they are.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.setMargins(
                    marginLayoutParams.leftMargin,
                    marginLayoutParams.topMargin,
                    marginLayoutParams.rightMargin,
                    margin);
            view.setLayoutParams(marginLayoutParams);
        }
    }

    private void updateSetAlarmFragment(int volume, boolean vibration, boolean snoozeEnabled) {
        // The options are dropped when no fragment with this literal tag is present.
        Fragment this_fragment = getSupportFragmentManager().findFragmentByTag("SetAlarmFragment");
        if (this_fragment instanceof SetAlarmFragment) {
            SetAlarmFragment setAlarmFragment = (SetAlarmFragment) this_fragment;
            setAlarmFragment.setAlarmOptions(volume, vibration, snoozeEnabled);
        }
    }

    private void registerAlertReceiver() {
        // The alert receiver is registered only when alerts are enabled.
        if (WdwAlerts.isAlertsEnabled()) {
            AlertReceiverRegistry.register(this, alertReceiver);
        }
    }

    @Override
    protected int getFragmentContainerId() {
        // The base class places fragments in this frame.
        return R.id.frameLayoutContent;
    }

    /**
     * NEW_TASK with CLEAR_TASK replaces the existing task, so the activity starts with no saved
     * state, selects home when no command is present, and onCreate acts on ARG_NEWSLETTER.
     */
    public static Intent createIntent(Context context, boolean isNewsletter) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("ARG_NEWSLETTER", isNewsletter);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private CommandReceiver commandReceiver;

    /**
     * Handles action_command broadcasts while started; a command needing confirmation runs only
     * from the dialog's positive button, others run at once.
     */
    private class CommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("DeepLink", "ACTIVITY onReceive() called with: context = [" + context + "], intent = [" + intent + "]");
            CommandNew commandNew = intent.getParcelableExtra("command_new");
            if (commandNew != null) {
                if (commandNew.needsConfirmation()) {
                    NetworkUtils.showConfirmDialog(context, commandNew.getConfirmationMessage(),
                            (dialog, which) -> processNewCommand(commandNew));
                } else {
                    processNewCommand(commandNew);
                }
            } else {
                Logger.log(TAG, "processCommand: no command");
            }
            // Set whether or not a command was present; getResultExtras(true) creates the bundle
            // if needed, and the flag reaches later receivers and the final result only for an
            // ordered broadcast.
            getResultExtras(true).putBoolean("command_processed", true);
        }
    }

}
