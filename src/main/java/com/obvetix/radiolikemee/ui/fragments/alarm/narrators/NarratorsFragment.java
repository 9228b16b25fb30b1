/*
 * Lets the user pick a narrator from a list and hands the choice back through a
 * NarratorResultReceiver passed in the arguments. onCreateView reads the current narrator's id and
 * the receiver from the arguments. It then builds NarratorsPresenterImpl with a repository tagged
 * with this fragment's request tag and a bundle holding showIAP set to "true". showProgress,
 * hideProgress and onNarratorsLoaded are the view side for that presenter. A row tap reaches
 * onNarratorSelected, which sends the result and goes back. onDestroyView calls
 * presenter.onDestroy and then releases the view bindings.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.narrators;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvetix.radiolikemee.commons.GravitySnapHelper;
import com.obvetix.radiolikemee.model.Narrator;
import com.obvetix.radiolikemee.ui.adapters.NarratorsAdapter;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;

import java.util.List;

public class NarratorsFragment extends BaseMainFragment
        implements NarratorsView, NarratorsAdapter.NarratorSelectedListener {

    @BindView(de.antennemv.extra.R.id.recycler_view_narrators)
    RecyclerView recycler;
    /**
     * Id of the narrator passed to the adapter; it is set from the arguments and updated on each
     * tap.
     */
    private String selectedNarratorId;
    private NarratorsAdapter adapter;
    private NarratorsPresenter presenter;
    /**
     * Null when the caller passed none; a selection then only navigates back.
     */
    private NarratorResultReceiver narratorReceiver;
    private Unbinder unbinder;

    public NarratorsFragment() {
        // Required empty public constructor
    }

    public static BaseMainFragment newInstance(Bundle args) {
        NarratorsFragment fragment = new NarratorsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both presenter and unbinder are set in onCreateView, which this call pairs with.
        presenter.onDestroy();
        unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button behaves like back.
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(de.antennemv.extra.R.layout.fragment_narrators, container, false);
        unbinder = ButterKnife.bind(this, view);

        if (getArguments() != null) {
            // Only the id is kept from the passed narrator; it is later handed to the adapter.
            if (getArguments().getParcelable("selectedNarrator") != null) {
                selectedNarratorId = ((Narrator)
                        getArguments().getParcelable("selectedNarrator")).getId();
            }

            if (getArguments().getParcelable("narratorReceiver") != null) {
                narratorReceiver = getArguments().getParcelable("narratorReceiver");
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("showIAP", "true");

        presenter = new NarratorsPresenterImpl(this, new NarratorsRepository(getRequestTag()),
                getActivity(), bundle);
        return view;
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void onNarratorSelected(final Narrator narrator) {
        selectedNarratorId = narrator.getId();
        // The result is sent after a 1000 ms delay, to the receiver if one was passed. By then the
        // fragment may be detached, which is why getActivity() is checked before going back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putParcelable("selectedNarrator", narrator);
                if (narratorReceiver != null) {
                    // Result code 1, with the narrator stored under "selectedNarrator", the same
                    // key used to read the incoming selection.
                    narratorReceiver.send(1, bundle);
                }
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        }, 1000);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Leaves this screen with no items of its own; the home button still arrives in
        // onOptionsItemSelected.
        menu.clear();
    }

    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void onNarratorsLoaded(List<Narrator> data) {
        // The layout manager, snap helper and adapter are all set up here rather than in
        // onCreateView, so the list stays empty until data arrives, and each call sets them up
        // again.
        recycler.setHasFixedSize(true);
        adapter = new NarratorsAdapter(getActivity(),
                data,
                selectedNarratorId);

        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.TOP);
        snapHelper.attachToRecyclerView(recycler);
        adapter.setNarratorSelectedListener(this);
        recycler.setAdapter(adapter);
    }

}
