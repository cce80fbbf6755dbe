/*
 * Reacts to a tap on a payment channel row. It moves the selection mark from the previously
 * selected row to the tapped one, stores the new position in selectedPayPosition and relabels the
 * prices for the channel type. Channel 4 shows djqChargeMoney and greys the coin switch, channel 1
 * shows amounts ten times larger in platform currency, and other channels show charge_money in
 * yuan. Finally it picks a soft-input mode from the row id and the orientation.
 */
package com.sdk.aiqu.ui;

import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.sdk.aiqu.domain.ChannelMessage;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.WancmsSDKAppService;

class PayChannelItemClickListener implements AdapterView.OnItemClickListener {

    private final ChargeActivity activity;

    PayChannelItemClickListener(ChargeActivity chargeActivity) {
        this.activity = chargeActivity;
    }

    /**
     * getChildAt takes an index among the rows currently laid out. It lines up with
     * selectedPayPosition because ChargeActivity sizes this list to show every row. The old mark
     * is reset before the new one is set, so tapping the selected row keeps it marked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View
            view, int position, long id) {
        ((ImageView) parent.getChildAt(activity.selectedPayPosition)
                .findViewById(MResource.getIdByName(parent.getContext(), "id", "select")))
                .setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "wancms_crossout1"));
        ((ImageView) view.findViewById(MResource.getIdByName(parent.getContext(), "id", "select")))
                .setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "wancms_crossout2"));

        // Stored only after the old row is unmarked, because the line above still needs the
        // previous position.
        activity.selectedPayPosition = position;

        if (((ChannelMessage) activity.charge_channels.get(position)).channelId == 4) {
            activity.charge_rl_deduction.setVisibility(View.VISIBLE);
            activity.tvprice.setText(activity.originalPrice + "元");
            activity.mTvRealMomey.setText(activity.djqChargeMoney + "元");
            activity.mTvDiscount.setText("");
            // Only the switch image and the label are reset; isUserFlb, the switch tag and
            // charge_money keep their values.
            if (activity.isUserFlb) {
                activity.ivSwitchZhendong.setImageResource(MResource.getIdByName(activity, "drawable", "aiqu_switch_close"));
                activity.tv_flb_deduction.setText("-0.0");
                activity.tv_flb_deduction.setTextColor(activity.getResources().getColor(MResource.getIdByName(activity, "color", "common_text_gray_l")));
            }

        } else {
            if (((ChannelMessage) activity.charge_channels.get(position)).channelId == 1) {
                activity.charge_rl_deduction.setVisibility(View.VISIBLE);
                if (activity.isUserFlb) {
                    activity.ivSwitchZhendong.setImageResource(MResource.getIdByName(activity, "drawable", "aiqu_switch_open"));
                    activity.tv_flb_deduction.setTextColor(activity.getResources().getColor(MResource.getIdByName(activity, "color", "red")));
                    // Restores the capped coin label. charge_money itself is not recalculated
                    // here.
                    if (WancmsSDKAppService.flb > (activity.originalPrice - activity.deductionMoney)) {//福利币大于原价-抵扣劵金额
                        activity.tv_flb_deduction.setText(("-" + Double.valueOf(activity.df.format(activity.originalPrice - activity.deductionMoney))));
                    } else {
                        activity.tv_flb_deduction.setText("-" + WancmsSDKAppService.flb);
                    }
                }
                // Example: originalPrice 100 and charge_money 80 show 1000.0 and 800.0.
                activity.tvprice.setText((10 * activity.originalPrice) + "平台币");
                activity.mTvRealMomey.setText(Double.valueOf(activity.df.format(10 * activity.charge_money)) + "平台币");
                // The discount is formatted straight from df here, so 0.85 shows as "(8.50折)",
                // whereas initView shows 8.5.
                if ((activity.discount * 10) != 10.0) {
                    activity.mTvDiscount.setText("(" + activity.df.format(activity.discount * 10) + "折)");
                } else {
                    activity.mTvDiscount.setText("");
                }

            } else {
                activity.charge_rl_deduction.setVisibility(View.VISIBLE);
                if (activity.isUserFlb) {
                    activity.ivSwitchZhendong.setImageResource(MResource.getIdByName(activity, "drawable", "aiqu_switch_open"));
                    activity.tv_flb_deduction.setTextColor(activity.getResources().getColor(MResource.getIdByName(activity, "color", "red")));
                    if (WancmsSDKAppService.flb > (activity.originalPrice - activity.deductionMoney)) {//福利币大于原价-抵扣劵金额
                        activity.tv_flb_deduction.setText(("-" + Double.valueOf(activity.df.format(activity.originalPrice - activity.deductionMoney))));
                    } else {
                        activity.tv_flb_deduction.setText("-" + WancmsSDKAppService.flb);
                    }
                }
                activity.tvprice.setText(activity.originalPrice + "元");
                activity.mTvRealMomey.setText(activity.charge_money + "元");
                if ((activity.discount * 10) != 10.0) {
                    activity.mTvDiscount.setText("(" + activity.df.format(activity.discount * 10) + "折)");
                } else {
                    activity.mTvDiscount.setText("");
                }
            }
        }
        // id is the row id from ChannelAdapter, and a negative id skips the soft-input change. In
        // landscape only ids 5 and 0 switch to ADJUST_NOTHING and other ids keep the current mode.
        // Portrait always sets a mode: NOTHING for id 5 and RESIZE otherwise.
        if (id < 0)
            return;
        else {
            if (!activity.isPortrait) {
                if (id == 5 || id == 0)
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            } else {
                activity.getWindow().setSoftInputMode(id == 5 ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            }

        }
    }

}
