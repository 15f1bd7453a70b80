/*
 * Helpers for screen size, toasts and opening links. openUrl first tries a custom tab pinned to
 * one browser package, then falls back to a plain view intent, and shows a toast if no activity
 * can handle the link.
 */
package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import game.buzzbreak.tileworld.bridge.R;
import logging.Logger;

public abstract class BrowserUtil {
    public static int getScreenHeight() {
        // Reads system resources rather than a context's, so it reports the display metrics known
        // to the system.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static void showToast(Context context, int stringRes) {
        // Any RuntimeException from showing the toast is logged and swallowed, so callers never
        // see it.
        try {
            ToastHelper.show(context, stringRes);
        } catch (RuntimeException e) {
            Logger.log(e);
        }
    }

    /**
     * toolbarColorRes is a color resource used for the custom tab toolbar. The Chrome custom tab is tried first,
     * then a plain VIEW intent. If neither opens, a toast is shown.
     */
    public static void openUrl(Context context, String url, int toolbarColorRes) {
        try {
            // openInCustomTab handles its own failures and returns false. Only the fallback intent
            // can therefore raise ActivityNotFoundException here.
            if (!openInCustomTab(context, url, toolbarColorRes)) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (ActivityNotFoundException e) {
            showToast(context, R.string.web_browser_not_found);
            Logger.log(e);
        }
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private static boolean openInCustomTab(Context context, String url, int toolbarColorRes) {
        try {
            // The toolbar color is resolved from the resource through the context. setPackage pins
            // the launch to a single browser, so launchUrl throws ActivityNotFoundException when
            // that browser is absent.
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(ContextCompat.getColor(context, toolbarColorRes)).build()).build();
            customTabsIntent.intent.setPackage("com.android.chrome");
            customTabsIntent.launchUrl(context, Uri.parse(url));
            return true;
        } catch (ActivityNotFoundException | NullPointerException e) {
            Logger.log(e);
            return false;
        }
    }
}
