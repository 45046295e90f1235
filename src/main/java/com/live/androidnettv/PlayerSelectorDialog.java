/*
 * Shows a single-choice grid of video players built from a comma-separated flag string, and
 * reports the outcome to a PlayerChoiceListener. show builds the item list and restores the last
 * highlighted grid position from default shared preferences. It then wires grid taps and both
 * buttons so that each confirming path records the item and sets the chosen flag before
 * dismissing. The dismiss listener is the only place the caller is notified: it passes the
 * confirmed item, or a PlayerGridItem built with -1 when the dialog closed without a choice.
 */
package com.live.androidnettv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.iptv.androidwatch.R;

import java.util.ArrayList;
import java.util.List;

public class PlayerSelectorDialog {
    private Context context;
    /**
     * Holds the dialog most recently created by show; the click listeners dismiss it through this
     * field.
     */
    private AlertDialog dialog;

    public PlayerSelectorDialog(Context context) {
        this.context = context;
    }

    public void show(String enabledPlayers, PlayerChoiceListener listener){
        // single-element holders so the anonymous listeners can update them
        boolean chosen[] = {false};
        PlayerGridItem selected[] = new PlayerGridItem[1];
        String[] flags = enabledPlayers.split(",");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose Player");

        View dialogView = View.inflate(context, R.layout.player_selector_grid_layout, null);
        GridView gridView = (GridView) dialogView.findViewById(R.id.gridview_players);

        final List<PlayerGridItem> items = new ArrayList<>();
        try {
            // Flag i enables the player of type i, so types follow the flag index, not the grid
            // position. The checks run in order, so a list shorter than nine entries stops at the
            // first missing index and keeps the items already added. For example, "1,0,1" adds MX
            // Player and 321 Player, then stops at flags[3].
            if (flags[0].equals("1")) items.add(new PlayerGridItem(0, "MX Player", R.drawable.ic_mx));
            if (flags[1].equals("1")) items.add(new PlayerGridItem(1, "XYZ Player", R.drawable.ic_xyz));
            if (flags[2].equals("1")) items.add(new PlayerGridItem(2, "321 Player", R.drawable.ic_321));
            if (flags[3].equals("1")) items.add(new PlayerGridItem(3, "Android Player", R.drawable.ic_android));
            if (flags[4].equals("1")) items.add(new PlayerGridItem(4, "Web Player", R.drawable.ic_web_player));
            if (flags[5].equals("1")) items.add(new PlayerGridItem(5, "XMTV Player", R.drawable.ic_xmtv));
            if (flags[6].equals("1")) items.add(new PlayerGridItem(6, "WebVideoCast", R.drawable.ic_webcast));
            if (flags[7].equals("1")) items.add(new PlayerGridItem(7, "BubbleUPnPCast", R.drawable.ic_bubble));
            if (flags[8].equals("1")) items.add(new PlayerGridItem(8, "LocalCast", R.drawable.ic_localcast));
        } catch (IndexOutOfBoundsException e){
            Crashlytics.logException(e); // a shorter flag list only limits the players shown
        }

        final PlayerGridAdapter adapter = new PlayerGridAdapter(context, items);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        gridView.setAdapter(adapter);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        // Set the last selected player from the Preferences
        int lastSelected = prefs.getInt("lastSelectedPlayerPosition", 0);
        // The saved value is a position in this call's filtered list, not a player type, so it is
        // only range-checked. A value that is too large falls back to the first cell, even when
        // the list is empty.
        if(lastSelected < items.size()) {
            gridView.setSelection(lastSelected);
            adapter.setSelectedPosition(lastSelected);
        } else {
            gridView.setSelection(0);
            adapter.setSelectedPosition(0);
        }

        // Click first for setting the Player and click again on it for confirming
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Confirming with a second tap saves only the position and no default player, like
                // "Just Once".
                int selectedPosition = adapter.getSelectedPosition();
                if(selectedPosition == position){
                    selected[0] = items.get(selectedPosition);
                    chosen[0] = true;
                    prefs.edit().putInt("lastSelectedPlayerPosition", selectedPosition).apply();
                    dialog.dismiss();
                } else {
                    adapter.setSelectedPosition(position);
                }
            }
        });

        // Null listeners only create the buttons. The real handlers are attached in onShow, once
        // getButton can return the buttons, and they replace the automatic dismissal so each click
        // decides when to dismiss.
        builder.setView(dialogView)
                .setPositiveButton("Always", null)
                .setNegativeButton("Just Once", null);

        dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no enabled players there is nothing to index, so the dialog closes
                        // unconfirmed and the dismiss listener reports the -1 item.
                        if (items.isEmpty()) {
                            dialog.dismiss();
                            return;
                        }
                        int selectedPosition = adapter.getSelectedPosition();
                        selected[0] = items.get(selectedPosition);
                        // Saves the player type as a string under the default-player key, together
                        // with the grid position used to restore the highlight.
                        prefs.edit().putString(context.getString(R.string.key_default_player),
                                String.valueOf(selected[0].getPlayerType())).
                                putInt("lastSelectedPlayerPosition", selectedPosition).apply();
                        Toast.makeText(context, "Video player can be changed in the app settings", Toast.LENGTH_LONG).show();
                        chosen[0] = true;
                        dialog.dismiss();
                    }
                });

                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (items.isEmpty()) {
                            dialog.dismiss();
                            return;
                        }
                        int selectedPosition = adapter.getSelectedPosition();
                        selected[0] = items.get(selectedPosition);
                        chosen[0] = true;
                        prefs.edit().putInt("lastSelectedPlayerPosition", selectedPosition).apply();
                        dialog.dismiss();
                    }
                });
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, including the back key or a touch outside. Any close
                // that was not confirmed reports the -1 item.
                if(chosen[0])
                    listener.onPlayerSelected(selected[0]);
                else
                    listener.onPlayerSelected(new PlayerGridItem(-1));
            }
        });

        // If show throws, the error is only printed, the dismiss listener never runs, and the
        // caller gets no callback.
        try{
            dialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    // Listener interface for passing the selected player back to callers
    public interface PlayerChoiceListener {
        /**
         * Receives the confirmed item, or an item built with -1 when nothing was confirmed.
         */
        void onPlayerSelected(PlayerGridItem player);
    }
}
