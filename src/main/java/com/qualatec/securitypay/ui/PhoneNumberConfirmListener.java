/*
 * Confirms the phone number typed in SelectOperatorActivity; only clicks on the confirm button are
 * handled. A trimmed number shorter than 11 characters keeps focus on the input. A longer number
 * is returned as the "phoneNumber" extra with RESULT_OK, and the activity finishes. When
 * payEnabled is set, a new PayHelper is built for the activity's order; if it parses, the operator
 * is detected from the number.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qualatec.securitypay.PayConfig;
import com.qualatec.securitypay.PayHelper;
import com.qualatec.securitypay.PayMethod;

final class PhoneNumberConfirmListener implements View.OnClickListener {

    private SelectOperatorActivity	activity;

    PhoneNumberConfirmListener(SelectOperatorActivity theActivity) {
        this.activity = theActivity;
    }

    @Override
    public final void onClick(View theView) {
        if (this.activity.confirmButton == theView) {
            String phoneNumber = this.activity.phoneNumberInput.getText().toString().trim();
            // Only length is checked: "12345678901" passes, while a 10-character entry returns
            // focus to the input.
            if (phoneNumber.length() < 11) {
                this.activity.phoneNumberInput.requestFocus();
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("phoneNumber", phoneNumber);
                this.activity.setResult(Activity.RESULT_OK, resultIntent);
                this.activity.finish();

                if ((activity.payEnabled)) {
                    this.activity.payHelper = new PayHelper(this.activity.order, PayConfig.getInstance().activity, true);
                    if (this.activity.payHelper.parseOrder()) {

                        // / get operator from phone number.
                        this.activity.payHelper.detectOperator(phoneNumber);

                        // A zero pay type id, like any id other than 2000, starts no payment.
                        if (0 != this.activity.payTypeId) {
                            switch (this.activity.payTypeId) {
                                case 2000:
                                    // / to mobile operator.
                                    this.activity.payHelper.pay(PayMethod.PHONEPAY);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }

    }

}
