/*
 * Fetches the payment channel list on a worker thread and, when it arrives, fills ChargeActivity's
 * channel fields and views. List position 0 is the default selection, so the first channel decides
 * how the original and payable prices are labelled. The task then installs the list adapter, sizes
 * the list to its rows and starts the coupon fetch. That fetch has to come last, because it reads
 * the channel stored here.
 */
package com.sdk.aiqu.ui;

import android.os.AsyncTask;
import android.view.View;

import com.sdk.aiqu.domain.ChannelMessage;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.WancmsSDKAppService;
import com.sdk.aiqu.view.ChannelAdapter;

import java.util.List;

class ChannelLoadTask extends AsyncTask<Void, Void, List> {

    final ChargeActivity chargeActivity;

    ChannelLoadTask(ChargeActivity chargeActivity){
        this.chargeActivity = chargeActivity;
    }

    @Override
    protected List doInBackground(Void... params) {
        // Runs on a worker thread; the list is handed unchanged to onPostExecute on the main
        // thread.
        return GetDataImpl.getInstance(chargeActivity).getChannelMsg(WancmsSDKAppService.appid);
    }

    @Override
    protected void onPostExecute(List chargeChannelsMsg) {
        super.onPostExecute(chargeChannelsMsg);
        chargeActivity.charge_channels = chargeChannelsMsg;
        // An empty list leaves the price labels as initView set them, but the adapter and the
        // coupon fetch below still run.
        if (chargeActivity.charge_channels.size() > 0) {
            if (((ChannelMessage) chargeActivity.charge_channels.get(0)).channelId == 4) {
                chargeActivity.tvprice.setText(chargeActivity.originalPrice + "元");
                chargeActivity.mTvRealMomey.setText(chargeActivity.djqChargeMoney + "元");
            } else {
                if (((ChannelMessage) chargeActivity.charge_channels.get(0)).channelId == 1) {
                    // Channel 1 shows ten times the yuan amounts, e.g. originalPrice 100 and
                    // charge_money 80 show 1000.0 and 800.0.
                    chargeActivity.tvprice.setText((10 * chargeActivity.originalPrice) + "平台币");
                    chargeActivity.mTvRealMomey.setText(Double.valueOf(chargeActivity.df.format(10 * chargeActivity.charge_money)) + "平台币");
                } else {
                    chargeActivity.tvprice.setText(chargeActivity.originalPrice + "元");
                    chargeActivity.mTvRealMomey.setText(chargeActivity.charge_money + "元");
                }
            }
        }
        chargeActivity.charge_rl_deduction.setVisibility(View.VISIBLE);
        chargeActivity.payAdapter = new ChannelAdapter(chargeActivity, chargeActivity.charge_channels);
        chargeActivity.lv_pay.setAdapter(chargeActivity.payAdapter);
        chargeActivity.setListViewHeightBasedOnChildren(chargeActivity.lv_pay);
        //获取优惠券数据: its amounts need the channels
        chargeActivity.getDedutionData();

    }

}
