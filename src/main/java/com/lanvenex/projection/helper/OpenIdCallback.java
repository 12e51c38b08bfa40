/*
 * Handles the reply to the uin-to-openid request sent by ProjectionHelper.requestOpenId. A reply
 * whose openid and accessToken are both non-empty is written into the helper's phoneInfo and
 * republished to PlayData; otherwise phoneInfo is left as it was. When startAfter is set, playback
 * starts on success and failure alike, so a failed lookup still plays without those credentials.
 */
package com.lanvenex.projection.helper;

import android.text.TextUtils;

import app.request.RespErrorData;
import com.lanvenex.common.MyLog;
import com.lanvenex.projection.b.session.PlayData;
import com.lanvenex.projection.common.entity.UserDetailInfo;
import com.lanvenex.projection.wan.https.IResponseCallback;

class OpenIdCallback implements IResponseCallback<UserDetailInfo> {
    /**
     * True when play deferred playback until this reply arrives.
     */
    final boolean startAfter;
    final ProjectionHelper helper;

    OpenIdCallback(ProjectionHelper projectionHelper, boolean z) {
        this.helper = projectionHelper;
        this.startAfter = z;
    }

    @Override
    public void onSuccess(UserDetailInfo userDetailInfo, boolean z) {
        if (userDetailInfo != null) {
            MyLog.info("ProjectionHelp", "requestOpenId onSuccess" + userDetailInfo.toString());
            if (!TextUtils.isEmpty(userDetailInfo.openid) && !TextUtils.isEmpty(userDetailInfo.accessToken)) {
                this.helper.phoneInfo.user.openid = userDetailInfo.openid;
                this.helper.phoneInfo.user.accessToken = userDetailInfo.accessToken;
                PlayData.getInstance().setPhoneInfo(this.helper.phoneInfo);
            }
        }
        if (this.startAfter) {
            this.helper.startPlayback();
        }
    }

    @Override
    public void onFailure(RespErrorData respErrorData) {
        MyLog.info("ProjectionHelp", "requestOpenId onFailure" + respErrorData.toString());
        if (this.startAfter) {
            this.helper.startPlayback();
        }
    }
}
