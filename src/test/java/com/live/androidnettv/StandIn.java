package com.live.androidnettv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test helper: the stand-in server, the app signed as an installed app is, and the main looper run
 * while the app waits on the server.
 */
final class StandIn {
    private StandIn() {
    }

    /** Starts the server once per JVM and signs this test's app with the server's certificate. */
    static StandInServer start() {
        try {
            StandInServer server = StandInServer.start();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(StandInServer.KEY_STORE)) {
                keyStore.load(in, StandInServer.KEY_STORE_PASSWORD.toCharArray());
            }
            // An installed app carries its signing certificate; Robolectric's package has none.
            Application app = RuntimeEnvironment.getApplication();
            // Robolectric's package record is edited in place, so every later signature check in
            // the same test sees the "standin" certificate from the key store.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{new Signature(keyStore.getCertificate("standin").getEncoded())};
            return server;
        } catch (Exception e) {
            // A missing key store, a wrong password or an absent alias fails the test here instead
            // of leaving the app unsigned.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The looper is idled before the first check, so posted work runs even when the
            // condition already holds; the 20 ms sleep gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
