/*
 * Maps a list of events onto a two-level expandable list, with each event's channel list supplying
 * its children. Counts and views read the lists on every call rather than caching them.
 */
package com.live.androidnettv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.iptv.androidwatch.R;

import java.util.List;

/**
 * Adapter of one day's events: each event is a group (time, title, type and status) and its
 * channels are the children.
 */
public class EpgAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<EventItem> eventItems;

    public EpgAdapter(Context context, List<EventItem> eventItems) {
        this.context = context;
        this.eventItems = eventItems;
    }

    @Override
    public int getGroupCount() {
        return eventItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An event with an empty channel list has no children and expands to nothing.
        return eventItems.get(groupPosition).getChannels().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return eventItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return eventItems.get(groupPosition).getChannels().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: the same id may name a
        // different item after the list changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent but not attached, so the layout's own parameters apply
            // and the list view stays in charge of adding it.
            convertView = LayoutInflater.from(context).inflate(R.layout.epg_event_item, parent, false);
        }
        EventItem eventItem = eventItems.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.textview_event_time)).setText(eventItem.getTime());
        ((TextView) convertView.findViewById(R.id.textview_event_title)).setText(eventItem.getTitle());
        ((TextView) convertView.findViewById(R.id.textview_event_type)).setText(eventItem.getType());
        ((TextView) convertView.findViewById(R.id.textview_event_status)).setText(eventItem.getStatus());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.epg_channel_item, parent, false);
        }
        // Only the channel name is shown; the stream URL is not bound.
        ChannelItem channelItem = eventItems.get(groupPosition).getChannels().get(childPosition);
        ((TextView) convertView.findViewById(R.id.textview_channel_name)).setText(channelItem.getChannelName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows be clicked, so a child click listener on the list
        // receives them.
        return true;
    }
}
