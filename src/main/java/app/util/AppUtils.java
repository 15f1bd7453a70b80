package app.util;

import models.NetworkStatus;

import preferences.AuthPreferencesManager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.pm.PackageInfoCompat;

import game.buzzbreak.tileworld.bridge.R;

import java.util.Locale;
import java.util.Map;

import logging.Logger;

/**
 * Device and app facts, plus the few actions the bridge and the network layer share.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Forgets the signed-in account, so the next start creates a new visitor.
     */
    public static void clearSession(Context context) {
        new AuthPreferencesManager(context).clear();
    }

    /**
     * Opens the URL in whatever app views it; a toast tells when there is none.
     */
    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.log(e);
            Toast.makeText(context, R.string.web_browser_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A VPN is any network with the VPN transport; a proxy is the system HTTP proxy. The message
     * names what was found and is empty when neither is.
     */
    public static NetworkStatus checkVpnOrProxy(Context context) {
        StringBuilder message = new StringBuilder();
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            for (Network network : manager.getAllNetworks()) {
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                if (capabilities != null
                        && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    message.append("vpn");
                    break;
                }
            }
        }
        String proxyHost = System.getProperty("http.proxyHost");
        if (!TextUtils.isEmpty(proxyHost)) {
            if (message.length() > 0) {
                message.append(", ");
            }
            message.append("proxy ").append(proxyHost).append(':')
                    .append(System.getProperty("http.proxyPort", "80"));
        }
        return new NetworkStatus(message.length() > 0, message.toString());
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? (int) PackageInfoCompat.getLongVersionCode(info) : 0;
    }

    /**
     * Returns "" when the package cannot be read or has no version name.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * The default locale, e.g. "en_US".
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    /**
     * Numbers, booleans and strings keep their type; any other value is put as its string form,
     * a null value is left out.
     */
    public static Bundle toBundle(Map<?, ?> params) {
        Bundle bundle = new Bundle();
        if (params == null) {
            return bundle;
        }
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double || value instanceof Float) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value != null) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(e);
            return null;
        }
    }
}
