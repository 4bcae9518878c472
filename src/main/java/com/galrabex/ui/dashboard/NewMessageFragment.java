/*
 * New tab of the dashboard. It resets the stored position and trigger point for the newest
 * messages, then fetches them for the campus together with the locally accumulated points delta,
 * and on reply records switch code 1 before the base fragment handles it.
 */
package com.galrabex.ui.dashboard;

import android.util.Log;

import com.galrabex.R;
import com.galrabex.api.dto.MessageResponse;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.core.ResponseListener;
import com.galrabex.utils.LocalStoreUtil;

public class NewMessageFragment extends AbstractBaseMessageFragment {

  public NewMessageFragment() {
  }

  @Override
  public void onResponse(MessageResponse response) {
    LocalStoreUtil.saveSwitchLastSeen(1, getActivity());
    super.onResponse(response);
  }

  @Override
  protected void loadMessages(Campus campus, ResponseListener<MessageResponse> listener) {
    int limit = getResources().getInteger(R.integer.first_trigger_point);
    LocalStoreUtil.saveLastSeenNew(0, getActivity());
    LocalStoreUtil.setValueOfTriggerPointNew(limit,getActivity());
    int last_seen = LocalStoreUtil.getLastSeenNew(getActivity());
    Log.i("Sending delta points",String.valueOf(LocalStoreUtil.getmypointsdelta(getActivity())));
    String access_token = LocalStoreUtil.getAccessToken(getActivity());
    BakarService bakarService = new BakarService();
    // The delta sent here is the running total that Points.updatePoints adds to after each action.
    bakarService.fetchNewMessages(campus, last_seen,LocalStoreUtil.getmypointsdelta(getActivity()), access_token,this);
  }

}
