/*
 * Stand-in for Grant's PermissionsManager (com.anthonycr.grant, served by no registry): asks
 * Android for the permissions not yet granted and answers each waiting PermissionsResultAction
 * when the activity passes the user's answers on through notifyPermissionsChange.
 */
package com.anthonycr.grant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PermissionsManager {
    private static PermissionsManager instance;

    private final List<PermissionsResultAction> pendingActions = new ArrayList<>(1);

    public static synchronized PermissionsManager getInstance() {
        if (instance == null)
            instance = new PermissionsManager();
        return instance;
    }

    public synchronized boolean hasPermission(Context context, String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action) {
        if (activity == null)
            return;
        action.registerPermissions(permissions);
        List<String> toRequest = new ArrayList<>();
        boolean answered = false;
        for (String permission : permissions) {
            if (hasPermission(activity, permission))
                answered = action.onResult(permission, PackageManager.PERMISSION_GRANTED);
            else
                toRequest.add(permission);
        }
        if (answered)
            return;
        pendingActions.add(action);
        ActivityCompat.requestPermissions(activity, toRequest.toArray(new String[0]), 1);
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            for (Iterator<PermissionsResultAction> it = pendingActions.iterator(); it.hasNext(); ) {
                if (it.next().onResult(permissions[i], results[i]))
                    it.remove();
            }
        }
    }
}
