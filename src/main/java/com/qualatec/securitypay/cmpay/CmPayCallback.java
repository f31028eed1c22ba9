/*
 * Turns the billing SDK's purchase result into a message on the owning CmPayHelper's handler. Code
 * 1 becomes 0 (success), 2 becomes 1000 (failure), and anything else becomes 2000 (cancel).
 */
package com.qualatec.securitypay.cmpay;

import cn.cmgame.billing.api.GameInterface;

import com.qualatec.common.DeviceInfo;

final class CmPayCallback implements GameInterface.IPayCallback {

	private CmPayHelper owner = null;
	/**
	 * The owner's handler is read when each result arrives, not captured here, so it may be
	 * assigned after construction.
	 */
	CmPayCallback(CmPayHelper owner) {
		this.owner = owner;
	}

    public final void onResult(int resultCode, String billingIndex, Object obj) {
        String message = null;
        int ret = -1;
        switch (resultCode) {
            case 1: // 成功
                message = "购买道具：[" + billingIndex + "] 成功！";
                ret = 0;
                break;
            case 2: // 失败
                message = "购买道具：[" + billingIndex + "] 失败！";
                ret = 1000;
                break;
            // Any unexpected result code, not only a real cancel, is reported as 2000.
            default:
                message = "购买道具：[" + billingIndex + "] 取消！";
                ret = 2000;
                break;
        }
        // 只有失败时才带上提示信息
        DeviceInfo.sendMessage(owner.handler, ret, ret == 1000 ? message : null);
    }
}
