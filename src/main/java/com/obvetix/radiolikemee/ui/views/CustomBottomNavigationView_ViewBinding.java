/*
 * Wires a CustomBottomNavigationView to the views inside source: all six tab fields are filled,
 * and the five tab views get click handlers that call the view's selection methods. Lookups throw
 * when an id is missing, so the layout must define all six. unbind may run once; it clears the
 * target's fields and detaches each listener so the views no longer call back into it.
 */
package com.obvetix.radiolikemee.ui.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.antennemv.extra.R;

public class CustomBottomNavigationView_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which lets a second call be detected.
   */
  private CustomBottomNavigationView target;

  private View homeButtonView;

  private View messengerButtonView;

  private View alarmButtonView;

  private View settingsButtonView;

  private View podcastsButtonView;

  public CustomBottomNavigationView_ViewBinding(final CustomBottomNavigationView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bottom_navigation_home, "field 'homeButton' and method 'onHomeSelected'");
    // Home, alarm, settings and podcasts are declared as plain View, so they need no cast; the two
    // messenger views are cast to TextView.
    target.homeButton = view;
    homeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHomeSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_navigation_messenger, "field 'messengerButton' and method 'onMessengerSelected'");
    target.messengerButton = Utils.castView(view, R.id.bottom_navigation_messenger, "field 'messengerButton'", TextView.class);
    messengerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessengerSelected();
      }
    });
    // The counter badge is only looked up, not made clickable, so no reference to it is kept here
    // for detaching.
    target.messengerCountButton = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_messenger_counter, "field 'messengerCountButton'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bottom_navigation_alarm, "field 'alarmButton' and method 'onAlarmSelected'");
    target.alarmButton = view;
    alarmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlarmSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_navigation_settings, "field 'settingsButton' and method 'onSettingsSelected'");
    target.settingsButton = view;
    settingsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_navigation_podcast, "field 'podcastsButton' and method 'onPodcastSelected'");
    target.podcastsButton = view;
    podcastsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPodcastSelected();
      }
    });
  }

  @Override
  public void unbind() {
    CustomBottomNavigationView target = this.target;
    // A second unbind throws here rather than reaching the nulled references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeButton = null;
    target.messengerButton = null;
    target.messengerCountButton = null;
    target.alarmButton = null;
    target.settingsButton = null;
    target.podcastsButton = null;

    // Listeners are removed from the views themselves, so taps after unbind no longer call into
    // the old target.
    homeButtonView.setOnClickListener(null);
    homeButtonView = null;
    messengerButtonView.setOnClickListener(null);
    messengerButtonView = null;
    alarmButtonView.setOnClickListener(null);
    alarmButtonView = null;
    settingsButtonView.setOnClickListener(null);
    settingsButtonView = null;
    podcastsButtonView.setOnClickListener(null);
    podcastsButtonView = null;
  }
}
