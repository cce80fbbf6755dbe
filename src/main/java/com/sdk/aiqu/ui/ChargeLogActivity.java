/*
 * Builds the list once in onCreate from a blocking getChargeLog call for the signed-in userid, one
 * row per order; nothing refreshes it while it is open.
 */
package com.sdk.aiqu.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** 充值记录: the user's orders from the server, newest last. */
public class ChargeLogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("充值记录");
        // getChargeLog gives an empty array on failure, never null, so the loop needs no check.
        JSONArray orders = GetDataImpl.getInstance(this).getChargeLog(WancmsSDKAppService.userid);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.optJSONObject(i);
            // E.g. orderid A1, money 6 and status true give the row "A1  6元  已支付".
            rows.add(order.optString("orderid") + "  " + order.optString("money") + "元  "
                    + (order.optBoolean("status") ? "已支付" : "未支付"));
        }
        // An empty history and a failed request both end here, with one placeholder row.
        if (rows.isEmpty()) {
            rows.add("暂无充值记录");
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
