/*
 * Feeds a sticky-header grid from two parallel lists: the sorted channels become the cells and the
 * countries become the section headers. The grid asks getNumHeaders and getCountForHeader to split
 * the flat channel list into sections, so each header's count must equal the length of its run in
 * channels. getView and getHeaderView then bind recycled or newly inflated views.
 */
package com.live.androidnettv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iptv.androidwatch.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.List;

/**
 * Channel grid with one header per country. The channels must be sorted by country, and headers
 * holds one country per run of equal country ids, in the same order.
 */
public class ChannelGridAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

    private Context context;
    private List<Channel> channels;
    private List<Country> headers;
    private boolean showSubNames;
    private boolean showCounts;

    /**
     * showSubNames adds each channel's sub name under its name; showCounts adds the number of
     * channels to each header.
     */
    public ChannelGridAdapter(Context context, List<Channel> channels, List<Country> headers,
                   boolean showSubNames, boolean showCounts) {
        this.context = context;
        this.channels = channels;
        this.headers = headers;
        this.showSubNames = showSubNames;
        this.showCounts = showCounts;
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
        // The channel id doubles as the row id, so the grid can tell items apart by channel rather
        // than by position.
        return channels.get(position).getChannelId();
    }

    @Override
    public int getNumHeaders() {
        return headers.size();
    }

    @Override
    public int getCountForHeader(int header) {
        // Counts every channel whose country id matches the header's, scanning the whole list on
        // each call; with channels in countries [1, 1, 3] and headers [1, 3], header 0 gets 2 and
        // header 1 gets 1.
        int count = 0;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getCountry().getCountryId() == headers.get(header).getCountryId())
                count++;
        }
        return count;
    }

    @Override
    public View getHeaderView(int header, View view, ViewGroup parent) {
        // A null view means there is nothing to recycle, so the header layout is inflated; a
        // recycled one is rebound below.
        if (view == null) {
            view = View.inflate(context, R.layout.channel_grid_header, null);
        }
        Country country = headers.get(header);
        TextView name = (TextView) view.findViewById(R.id.textview_1);
        // With counts on, a header reads as the name followed by the count in brackets, and each
        // call rescans the channels.
        if (showCounts)
            name.setText(country.getCountryName() + " (" + getCountForHeader(header) + ")");
        else
            name.setText(country.getCountryName());
        return view;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.channel_grid_item, null);
        }
        Channel channel = channels.get(position);

        ImageView logo = (ImageView) view.findViewById(R.id.imageview_1);
        TextView name = (TextView) view.findViewById(R.id.textview_1);
        TextView subName = (TextView) view.findViewById(R.id.textview_2);

        // The app icon stands in while a logo loads and for a channel without one.
        if (channel.getLogoUrl().isEmpty())
            logo.setImageResource(R.mipmap.ic_launcher);
        else
            com.squareup.picasso.Picasso.with(context).load(channel.getLogoUrl())
                    .placeholder(R.mipmap.ic_launcher).into(logo);
        name.setText(channel.getName());
        subName.setText(channel.getSubName());
        // The sub name is shown only when enabled and non-empty, and hidden with GONE otherwise so
        // it takes no space; this is set on every bind because views are recycled.
        subName.setVisibility(showSubNames && !channel.getSubName().isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }
}
