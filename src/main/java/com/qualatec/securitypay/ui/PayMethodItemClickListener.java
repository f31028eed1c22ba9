/*
 * Handles taps on the pay method list of SelectPayMethodActivity. The tapped adapter item is read
 * as a PayMethod and passed to the activity's payHelper, or for phone pay checked first. Phone pay
 * needs a SIM card; without one, an error message with code 1027 goes to the pay helper's handler.
 * If no operator type is configured, SelectOperatorActivity opens for a result with request code 1
 * and the activity's orientation flag; otherwise payment starts at once.
 */
package com.qualatec.securitypay.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qualatec.common.DeviceInfo;
import com.qualatec.securitypay.PayConfig;
import com.qualatec.securitypay.PayMethod;

final class PayMethodItemClickListener implements AdapterView.OnItemClickListener {

    private SelectPayMethodActivity	activity;

    PayMethodItemClickListener(SelectPayMethodActivity theActivity) {
        this.activity = theActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item at the tapped position must be a PayMethod; any other item type fails this
        // cast, which is outside the try block.
        PayMethod thePayMethod = (PayMethod) this.activity.payMethodList.getItemAtPosition(position);
        switch (thePayMethod) {
            case ALIPAY:
                this.activity.payHelper.pay(thePayMethod);
                break;
            case PHONEPAY:
                // / select operator.
                try {
                    String operatorType = PayConfig.getInstance().getPayType();

                    if (!DeviceInfo.hasSimCard(activity)) {
                        DeviceInfo.sendMessage(this.activity.payHelper.handler, 1027, DeviceInfo.getString(activity, "tw_err_simcard"));
                        break;
                    }

                    if ((null == operatorType) || (0 == operatorType.length())) {
                        Intent phoneNumberIntent = new Intent(activity,
                                SelectOperatorActivity.class);
                        phoneNumberIntent.putExtra("isVertical", this.activity.isVertical);
                        activity.startActivityForResult(phoneNumberIntent, 1);
                    } else {
                        this.activity.payHelper.pay(thePayMethod);
                    }
                } catch (Exception e) {
                    // Any exception on the phone pay path is printed and shown as a long toast, so
                    // the tap ends without paying.
                    System.out.println(e.toString());
                    Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
                }
                break;
            // Pay methods other than ALIPAY and PHONEPAY are ignored.
            default:
                break;
        }
    }
}
