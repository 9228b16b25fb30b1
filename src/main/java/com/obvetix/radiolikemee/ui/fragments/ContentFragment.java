package com.obvetix.radiolikemee.ui.fragments;

/**
 * Base of the in-app content pages (web pages and the like) opened from the home screen.
 */
public abstract class ContentFragment extends BaseMainFragment {
}
