/*
 * Supplies the charge screen's list with one row per pay channel, finding each row's layout, views
 * and drawables by name through MResource.
 */
package com.sdk.aiqu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.aiqu.domain.ChannelMessage;
import com.sdk.aiqu.util.MResource;

import java.util.List;

/** The charge screen's pay channel rows, each with its select mark; the first is selected. */
public class ChannelAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A raw list: getView casts each item to ChannelMessage, so an item of any other type fails
     * when its row is displayed.
     */
    private final List channels;

    public ChannelAdapter(Context context, List channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no view is offered for reuse, and only then is its
            // select mark chosen by position: row 0 gets wancms_crossout2 and every other row gets
            // wancms_crossout1.
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "aiqu_channel_item"), parent, false);
            ((ImageView) convertView.findViewById(MResource.getIdByName(context, "id", "select")))
                    .setImageResource(MResource.getIdByName(context, "drawable", position == 0 ? "wancms_crossout2" : "wancms_crossout1"));
        }
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "tv_channel_name")))
                .setText(((ChannelMessage) channels.get(position)).name);
        return convertView;
    }
}
