/*
 * Runs the app's start path inside Robolectric against a local question server and prints what
 * each screen shows. It points the app at the server, reports a connected network and an account,
 * then builds the splash screen. It waits for the screen the splash starts, grants the permission
 * that screen asks for, and waits again until the level screen is started. awaitStarted drives the
 * main looper between sleeps, and print walks each screen's view tree for visible texts.
 */
package com.fenvivik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvivik.activity.LevelActivity;
import com.fenvivik.activity.SplashActivity;
import com.fenvivik.stubs.QuestionServer;
import com.fenvivik.util.PreferenceHelper;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its host does and prints what each screen shows: {@code mvn -B -q test -Dtest=StartApp}.
 * Its name is outside surefire's default includes, so {@code mvn test} does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before its URL is read and stopped in the finally block, so a failing step does
        // not leave it running.
        QuestionServer server = new QuestionServer(0);
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Saved before the splash screen is built so that its download uses this server.
            PreferenceHelper.saveString("questions_url", server.getUrl());
            // The shadow connectivity service reports an active, connected Wi-Fi network to every
            // screen built afterwards.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                            0, true, NetworkInfo.State.CONNECTED));
            // The device is given one account before any screen looks for one.
            shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));

            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            print(splash);
            // The first screen the splash starts is the one built from this intent below.
            Intent next = awaitStarted(splash);
            System.out.println("SplashActivity: downloaded " + AppManager.getDatabase().getQuestionCount()
                    + " questions from " + server.getUrl());

            // Dexter asks for the account permission through its own activity; the user grants it.
            DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, next).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
            System.out.println("DexterActivity: asks for " + String.join(", ", request.requestedPermissions)
                    + "; the user grants it");
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
            // every requested permission reads as granted.
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);

            next = awaitStarted(splash);
            // After the grant, the next screen the splash starts must be the level screen.
            assertEquals(LevelActivity.class.getName(), next.getComponent().getClassName());
            print(Robolectric.buildActivity(LevelActivity.class, next).setup().get());
        } finally {
            server.stop();
        }
    }

    /** Idles the main looper while the download runs in the background, until the screen starts another. */
    public static Intent awaitStarted(Activity from) throws InterruptedException {
        // Up to 200 rounds of idling and a 50 ms sleep give the background work about ten seconds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Taking the next started intent removes it, so a second call waits for a new start.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
    }

    /** The screen's name and visible texts, then any dialog and toast it shows. */
    private static void print(Activity screen) {
        System.out.println(screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static String texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return String.join(" | ", out);
    }

    private static void collect(View view, List<String> out) {
        // A view that is not shown hides its whole subtree.
        if (!view.isShown()) return;
        // Buttons and edit fields are TextView subclasses, so their non-empty texts are collected
        // too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
