/*
 * Fetches the coupons with a blocking deductionListImpl call and turns each into one row in server
 * order. The returned position is the row index, which is also the coupon's index in the server's
 * list. The "cid" extra marks the current choice, and the tapped position is compared with it to
 * decide isSelect.
 */
package com.sdk.aiqu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sdk.aiqu.domain.DeductionInfo;
import com.sdk.aiqu.util.GetDataImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupon chooser: lists the user's coupons with the chosen one (extra "cid") marked. Tapping a
 * coupon chooses it, tapping the chosen one un-chooses it; either answers 1000 with position and isSelect.
 */
public class DeductionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择抵用券");
        // Null on failure, so the instanceof check below also covers a failed request and leaves
        // the list empty.
        Object coupons = GetDataImpl.getInstance(this).deductionListImpl();
        List<String> rows = new ArrayList<>();
        int chosen = -1;
        if (coupons instanceof List) {
            for (Object coupon : (List) coupons) {
                DeductionInfo info = (DeductionInfo) coupon;
                // With duplicate cids the last matching coupon becomes the chosen one.
                if (info.getCid().equals(getIntent().getStringExtra("cid"))) {
                    // rows.size() before the add is this coupon's index.
                    chosen = rows.size();
                }
                rows.add(info.getCoupon_money() + "元抵用券");
            }
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, rows));
        // -1 means no coupon matched, so no row is checked.
        if (chosen >= 0) {
            list.setItemChecked(chosen, true);
        }
        // A final copy, since the anonymous listener can capture only effectively final locals and
        // chosen is reassigned.
        final int chosenPosition = chosen;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("position", position);
                // E.g. with row 2 checked, tapping row 2 answers isSelect false and tapping row 0
                // answers true.
                data.putExtra("isSelect", position != chosenPosition);
                // Result code 1000 on every tap; leaving with back sets no result, so the caller
                // gets RESULT_CANCELED.
                setResult(1000, data);
                finish();
            }
        });
        setContentView(list);
    }
}
