package com.obvetix.radiolikemee;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvetix.radiolikemee.ui.fragments.BaseFragment;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;

/**
 * Base of the app's activities: one fragment container with a back stack whose entries are named
 * after their fragment's tag.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Intent lastIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastIntent = getIntent();
        // A pop (or any other change of the back stack) makes another fragment the top one.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> onFragmentChanged(getTopFragment()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        lastIntent = intent;
    }

    /** The intent that started or last reached this activity. */
    public Intent getLastIntent() {
        return lastIntent;
    }

    /** The container that {@link #addFragment} fills. */
    protected int getFragmentContainerId() {
        return android.R.id.content;
    }

    /**
     * Replaces the container's fragment. With addToBackStack the fragment is added on top instead
     * (the one below keeps its view and state, as the screens that wait for a sub-screen's result
     * expect) and the entry is named after the tag, so the fragment can be found again from the
     * back stack.
     */
    protected void addFragment(BaseMainFragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.add(getFragmentContainerId(), fragment, tag).addToBackStack(tag);
        } else {
            transaction.replace(getFragmentContainerId(), fragment, tag);
        }
        transaction.commit();
        showContentFragment(fragment);
        onFragmentChanged(fragment);
    }

    /** Called with the fragment that has just become the content. */
    protected void showContentFragment(BaseFragment fragment) {
    }

    /**
     * The fragment on top: the one named by the last back stack entry, else the container's (not the last one
     * added, which may be a fragment without a view, such as an image loader's).
     */
    public Fragment getTopFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
            if (fragment != null) {
                return fragment;
            }
        }
        return fragmentManager.findFragmentById(getFragmentContainerId());
    }

    /**
     * The top fragment changed; its title, if it has one, becomes the activity title.
     */
    protected void onFragmentChanged(Fragment fragment) {
        String title = fragment != null ? BaseMainFragment.getTitle(fragment) : null;
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    protected void clearBackStack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Back failed inside the fragment manager (its state was already saved), so the stack can't be
     * popped: the activity closes instead.
     */
    protected void handleBackStackError() {
        finish();
    }
}
