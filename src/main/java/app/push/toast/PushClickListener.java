/*
 * Callback that a RewardToast click invokes with the clicked toast's IRPushData.
 */
package app.push.toast;

import com.melrador.yowin.push.bean.IRPushData;

public interface PushClickListener {
    void onPushClicked(IRPushData data);
}
