/*
 * Feeds failure answers straight into the telecom and reading result adapters and checks what each
 * posts to a handler. EgamePayListener is an interface, so a dynamic Proxy routes its payFailed
 * calls into CtPayResultHandler, bound to a CtPayContext. The messages go to the main looper and
 * are collected after the idle, in posting order, as "what obj".
 */
package com.qualatec.securitypay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.egame.terminal.paysdk.EgamePayListener;

import com.qualatec.securitypay.ctpay.CtPayContext;
import com.qualatec.securitypay.ctpay.CtPayResultHandler;
import com.qualatec.securitypay.cupay.CuPayRequestContext;
import com.qualatec.securitypay.cupay.CuPayRequestDelegate;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Failure answers of the carrier SDKs, which the stand-ins never give, map to the SDK's codes.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierAnswersTest {

    @Test
    public void failuresMapToTheSdkCodes() {
        List<String> sent = new ArrayList<String>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.what + " " + msg.obj);
            }
        };
        CtPayContext telecom = new CtPayContext();
        telecom.handler = handler;
        EgamePayListener egame = (EgamePayListener) Proxy.newProxyInstance(EgamePayListener.class.getClassLoader(),
                new Class[] { EgamePayListener.class }, new CtPayResultHandler(telecom));
        // -101 and -104 each get their own code and text, while -999 maps to 2000.
        egame.payFailed("TOOL1", -101);
        egame.payFailed("TOOL1", -104);
        egame.payFailed("TOOL1", -999);
        CuPayRequestContext reading = new CuPayRequestContext();
        reading.handler = handler;
        // 9991 maps to 2000 like the telecom -999; 500 maps to 1000 and keeps the delegate's own
        // message text.
        new CuPayRequestDelegate(reading).requestFailed(9991, "cancelled");
        new CuPayRequestDelegate(reading).requestFailed(500, "denied");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[1015 feeInfo.dat计费文件未找到或者数据读取异常, 1000 非电信用户, 2000 支付取消, 1000 denied]", sent.toString());
    }
}
