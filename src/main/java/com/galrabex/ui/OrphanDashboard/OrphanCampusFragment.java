package com.galrabex.ui.OrphanDashboard;

import android.location.Location;

import com.galrabex.IntentHelper;

/**
 * The "Your campus" page of the no-campus screen: Retry signs in again, and Create campus asks
 * for a new campus at the location the sign-in found.
 */
public class OrphanCampusFragment extends AbstractOrphanMessageFragment {

    @Override
    void nearbyCampuses() {
        Location location = getActivity().getIntent().getParcelableExtra("location");
        startActivity(IntentHelper.getIntentNearby_campuses(location, getActivity()));
    }
}
