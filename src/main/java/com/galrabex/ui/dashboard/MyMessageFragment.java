/*
 * You tab of the dashboard. It resets the stored position and trigger point for the user's own
 * messages, then fetches that user's messages for the campus, and on reply records switch code 3
 * before the base fragment processes it.
 */
package com.galrabex.ui.dashboard;

import com.galrabex.R;
import com.galrabex.api.dto.MessageResponse;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.core.ResponseListener;
import com.galrabex.utils.LocalStoreUtil;

public class MyMessageFragment extends AbstractBaseMessageFragment {

  public MyMessageFragment() {
  }

  @Override
  public void onResponse(MessageResponse response) {
    LocalStoreUtil.saveSwitchLastSeen(3, getActivity());
    super.onResponse(response);
  }

  @Override
  protected void loadMessages(Campus campus, ResponseListener<MessageResponse> listener) {
    // The trigger point comes from the first_trigger_point integer resource, so every load
    // restarts from that threshold.
    int limit = getResources().getInteger(R.integer.first_trigger_point);
    LocalStoreUtil.saveLastSeenMy(0, getActivity());
    LocalStoreUtil.setValueOfTriggerPointMy(limit,getActivity());
    int last_seen = LocalStoreUtil.getLastSeenMy(getActivity());
    String access_token = LocalStoreUtil.getAccessToken(getActivity());

    BakarService bakarService = new BakarService();
    bakarService.fetchMyMessages(campus, last_seen, access_token, this);
  }
}
