package com.galrabex.ui.dashboard;

import com.galrabex.R;
import com.galrabex.api.dto.MessageResponse;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.core.ResponseListener;
import com.galrabex.utils.LocalStoreUtil;

/**
 * All tab: posts of every campus. Records switch 4 on each response and loads with a reset
 * last-seen marker.
 */
public class AllMessageFragment extends AbstractBaseMessageFragment {

  public AllMessageFragment() {
  }

  @Override
  public void onResponse(MessageResponse response) {
    LocalStoreUtil.saveSwitchLastSeen(4, getActivity());
    super.onResponse(response);
  }

  @Override
  protected void loadMessages(Campus campus, ResponseListener<MessageResponse> listener) {
    int limit = getResources().getInteger(R.integer.first_trigger_point);
    LocalStoreUtil.saveLastSeenAll(0, getActivity());
    LocalStoreUtil.setValueOfTriggerPointAll(limit, getActivity());
    int last_seen = LocalStoreUtil.getLastSeenAll(getActivity());

    new BakarService().fetchAllMessages(campus, this, last_seen);
  }
}
