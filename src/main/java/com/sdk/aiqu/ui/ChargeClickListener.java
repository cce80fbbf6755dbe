/*
 * Handles taps on the back button, the menu icon and the welfare-coin deduction switch, reading
 * and writing ChargeActivity's package-visible fields directly. The switch keeps its state as a
 * "0"/"1" tag on the view and mirrors it in isUserFlb. Each toggle recomputes charge_money from
 * originalPrice, deductionMoney, the capped coin amount and discount, then relabels the payable
 * amount.
 */
package com.sdk.aiqu.ui;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Toast;

import com.sdk.aiqu.domain.ChannelMessage;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.WancmsSDKAppService;

class ChargeClickListener implements View.OnClickListener {

    final ChargeActivity chargeActivity;

    ChargeClickListener(ChargeActivity chargeActivity) {
        this.chargeActivity = chargeActivity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(chargeActivity, "id", "iv_back")) {
            chargeActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            chargeActivity.popViewFromStack();
        } else if (v.getId() == MResource.getIdByName(chargeActivity, "id", "iv_ingame")) {
            // The two menu titles are added only on the first tap, so repeated taps don't
            // duplicate rows in the popup.
            if (chargeActivity.menus.size() <= 0) {
                chargeActivity.menus.add("充值记录");
                chargeActivity.menus.add("充值说明");
            }
            chargeActivity.showPopupWindow(v);
        } else if (v.getId() == MResource.getIdByName(chargeActivity, "id", "iv_switch_zhendong")) {
            // The current channel is looked up through selectedPayPosition. Channel 4 refuses the
            // deduction, and the switch keeps its state.
            if (((ChannelMessage) chargeActivity.charge_channels.get(chargeActivity.selectedPayPosition)).channelId == 4) {
                Toast.makeText(chargeActivity, "代金券不支持福利币抵扣", Toast.LENGTH_SHORT).show();
            } else {
                if (chargeActivity.ivSwitchZhendong.getTag().equals("0")) {
                    chargeActivity.isUserFlb = true;
                    chargeActivity.ivSwitchZhendong.setTag("1");
                    chargeActivity.ivSwitchZhendong.setImageResource(MResource.getIdByName(chargeActivity, "drawable", "aiqu_switch_open"));
                    chargeActivity.tv_flb_deduction.setTextColor(chargeActivity.getResources().getColor(MResource.getIdByName(chargeActivity, "color", "red")));
                    // The coin deduction is capped at what remains after the coupon: price 100,
                    // coupon 20 and 150 coins give -80.0, while 30 coins give -30.0.
                    if (WancmsSDKAppService.flb > (chargeActivity.originalPrice - chargeActivity.deductionMoney)) {//福利币大于原价-抵扣劵金额
                        chargeActivity.tv_flb_deduction.setText(("-" + Double.valueOf(chargeActivity.df.format(chargeActivity.originalPrice - chargeActivity.deductionMoney))));
                    } else {
                        chargeActivity.tv_flb_deduction.setText("-" + WancmsSDKAppService.flb);
                    }

                    // substring(1) drops the minus sign written above. With discount 0.8 the
                    // 30-coin example gives (100-20-30)*0.8 = 40.0, and a negative result becomes
                    // 0.
                    String deductionFlb = chargeActivity.tv_flb_deduction.getText().toString().trim().substring(1);
                    chargeActivity.charge_money = (chargeActivity.originalPrice - chargeActivity.deductionMoney - Double.valueOf(deductionFlb)) * chargeActivity.discount;
                    chargeActivity.charge_money = chargeActivity.charge_money < 0 ? 0 : Double.valueOf(chargeActivity.df.format(chargeActivity.charge_money));
                    // No channel-4 branch is needed because that channel never reaches this code.
                    // Channel 1 shows ten times the amount, e.g. 40.0 as 400.0.
                    if (((ChannelMessage) chargeActivity.charge_channels.get(chargeActivity.selectedPayPosition)).channelId != 1) {
                        chargeActivity.mTvRealMomey.setText(chargeActivity.charge_money + "元");

                    } else {
                        chargeActivity.mTvRealMomey.setText(Double.valueOf(chargeActivity.df.format(10 * chargeActivity.charge_money)) + "平台币");
                    }

                } else {
                    chargeActivity.isUserFlb = false;
                    chargeActivity.ivSwitchZhendong.setTag("0");
                    chargeActivity.ivSwitchZhendong.setImageResource(MResource.getIdByName(chargeActivity, "drawable", "aiqu_switch_close"));
                    // The reset keeps the label as a minus sign plus a number, the form
                    // ChargeActivity strips with substring(1) when it builds orders and recomputes
                    // amounts.
                    chargeActivity.tv_flb_deduction.setText("-0.0");
                    chargeActivity.tv_flb_deduction.setTextColor(chargeActivity.getResources().getColor(MResource.getIdByName(chargeActivity, "color", "common_text_gray_l")));
                    // djqChargeMoney is left untouched, since coins never enter it.
                    chargeActivity.charge_money = (chargeActivity.originalPrice - chargeActivity.deductionMoney) * chargeActivity.discount;
                    chargeActivity.charge_money = chargeActivity.charge_money < 0 ? 0 : Double.valueOf(chargeActivity.df.format(chargeActivity.charge_money));
                    if (((ChannelMessage) chargeActivity.charge_channels.get(chargeActivity.selectedPayPosition)).channelId != 1) {
                        chargeActivity.mTvRealMomey.setText(chargeActivity.charge_money + "元");
                    } else {
                        chargeActivity.mTvRealMomey.setText(Double.valueOf(chargeActivity.df.format(10 * chargeActivity.charge_money)) + "平台币");
                    }
                }
            }
        }

    }


}
