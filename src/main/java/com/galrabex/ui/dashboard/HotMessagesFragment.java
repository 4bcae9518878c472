/*
 * Hot tab of the dashboard. It resets the stored hot-list position and trigger point, then asks
 * the service for hot messages for the campus, and on reply records switch code 2 before the base
 * fragment handles the response.
 */
package com.galrabex.ui.dashboard;

import com.galrabex.R;
import com.galrabex.api.dto.MessageResponse;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.core.ResponseListener;
import com.galrabex.utils.LocalStoreUtil;

public class HotMessagesFragment extends AbstractBaseMessageFragment {

  public HotMessagesFragment() {
  }

  @Override
  public void onResponse(MessageResponse response) {
    LocalStoreUtil.saveSwitchLastSeen(2, getActivity());
    super.onResponse(response);

  }

  @Override
  protected void loadMessages(Campus campus, ResponseListener<MessageResponse> listener) {
    int limit = getResources().getInteger(R.integer.first_trigger_point);
    // The marker is reset to 0 and then read back, so each load starts from the freshly stored
    // value rather than an earlier scroll position.
    LocalStoreUtil.saveLastSeenHot(0, getActivity());
    LocalStoreUtil.setValueOfTriggerPointHot(limit,getActivity());
    int last_seen = LocalStoreUtil.getLastSeenHot(getActivity());
    String access_token = LocalStoreUtil.getAccessToken(getActivity());

    BakarService bakarService = new BakarService();
    bakarService.fetchHotMessages(campus, last_seen, access_token, this);
  }
}
