/*
 * Feeds a list of PlayerGridItem entries into an adapter-backed grid and draws each cell with its
 * icon and name, shading the one selected cell light gray. The selected index lives only in this
 * adapter. setSelectedPosition stores it and forces every visible cell to redraw, so the highlight
 * moves without the list being rebuilt.
 */
package com.live.androidnettv;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iptv.androidwatch.R;

import java.util.List;

public class PlayerGridAdapter extends BaseAdapter {

    /**
     * Held by reference and never copied here, so the count and the cells follow whatever this
     * list holds when the grid next asks.
     */
    private List<PlayerGridItem> items;
    private Context context;

    /**
     * Starts at 0, so the first cell is highlighted before any selection is made. Nothing here
     * checks it against the list size.
     */
    private int selectedPosition = 0;

    @Override
    public Object getItem(int position) {
        return getGridItem(position);
    }

    public PlayerGridAdapter(Context context, List<PlayerGridItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public PlayerGridItem getGridItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A recycled cell is reused as it is and only a missing one is inflated, so every visual
        // property below must be set again on each call.
        if (view == null) {
            view = View.inflate(context, R.layout.player_grid_item_layout, null);
        }
        PlayerGridItem item = getGridItem(position);

        ImageView icon = (ImageView) view.findViewById(R.id.imageview_1);
        TextView name = (TextView) view.findViewById(R.id.textview_1);

        // The icon is loaded through Picasso from the item's resource id, not from a URL.
        com.squareup.picasso.Picasso.with(context).load(item.getIconResId()).into(icon);
        name.setText(item.getName());

        RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.rootlayout);
        // Both branches set the background, because a recycled cell may still carry the gray it
        // had at another position.
        if (selectedPosition == position)
            rootLayout.setBackgroundColor(Color.LTGRAY);
        else
            rootLayout.setBackgroundColor(Color.TRANSPARENT);

        return view;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // notifyDataSetChanged makes the grid call getView again, which is what moves the gray
        // background to the new position.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
