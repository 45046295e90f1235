/*
 * Stand-in for Grant's PermissionsResultAction (com.anthonycr.grant, served by no registry): the
 * answer to a permission request. onGranted once every permission asked for is granted, onDenied
 * at the first one denied; either runs on the main thread, once.
 */
package com.anthonycr.grant;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class PermissionsResultAction {
    private final Set<String> permissions = new HashSet<>(1);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    synchronized void registerPermissions(String[] perms) {
        Collections.addAll(permissions, perms);
    }

    /** Takes the answer for one permission; true once this action has been answered. */
    synchronized boolean onResult(final String permission, int result) {
        if (!permissions.remove(permission))
            return false;
        if (result == PackageManager.PERMISSION_GRANTED) {
            if (!permissions.isEmpty())
                return false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onGranted();
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDenied(permission);
                }
            });
        }
        return true;
    }
}
