/*
 * Static helpers shared across the widget. They cover comparators that sort saved networks and
 * scan results by SSID or signal, and builders for the small HTML fragments used in widget text.
 * They also parse a security label from a scan's capability string, match SSIDs against configured
 * networks and scan results, and read and write the one preferences file named by
 * Constants.PREFS_NAME. SSID matching strips double quotes on both sides, so a quoted configured
 * SSID matches a plain scan SSID. newToast renders its strings through fromHtml, which chooses the
 * call form by SDK level using the version checks at the end.
 */
package minolor.biz.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

import minolor.biz.widget.networkslist.WiFiSavedNetwork;

public class AppUtils {
    /**
     * Orders saved networks by SSID with the default locale's Collator, so ordering follows locale
     * collation rules rather than raw character codes; each comparator keeps its own Collator
     * instance.
     */
    public static final Comparator<WiFiSavedNetwork> SAVED_ALPHA_SSID_COMPARATOR =
            new Comparator<WiFiSavedNetwork>() {
                private final Collator mCollator = Collator.getInstance();

                public int compare(WiFiSavedNetwork wifi1, WiFiSavedNetwork wifi2) {
                    return mCollator.compare(wifi1.SSID, wifi2.SSID);
                }
            };
    public static final Comparator<WiFiSavedNetwork> SAVED_LEVEL_COMPARATOR =
            new Comparator<WiFiSavedNetwork>() {
                // The strongest signal comes first, and a network out of range (level 0) last.
                public int compare(WiFiSavedNetwork wifi1, WiFiSavedNetwork wifi2) {
                    // The arguments are swapped (wifi2 first) to sort in descending order. A
                    // network out of range is mapped to Integer.MIN_VALUE, so it sorts after every
                    // in-range network whatever getLevel() returns.
                    return Integer.compare(wifi2.isInRange() ? wifi2.getLevel() : Integer.MIN_VALUE,
                            wifi1.isInRange() ? wifi1.getLevel() : Integer.MIN_VALUE);
                }
            };
    /**
     * Same Collator-based SSID ordering as the saved-network comparator, applied to raw scan
     * results.
     */
    public static final Comparator<ScanResult> SCAN_ALPHA_SSID_COMPARATOR =
            new Comparator<ScanResult>() {
                private final Collator mCollator = Collator.getInstance();

                public int compare(ScanResult wifi1, ScanResult wifi2) {
                    return mCollator.compare(wifi1.SSID, wifi2.SSID);
                }
            };
    public static final Comparator<ScanResult> SCAN_LEVEL_COMPARATOR =
            new Comparator<ScanResult>() {
                // The strongest signal (the highest dBm) comes first.
                public int compare(ScanResult wifi1, ScanResult wifi2) {
                    // Swapping the arguments gives descending order, so a result at -40 dBm sorts
                    // before one at -70 dBm.
                    return Integer.compare(wifi2.level, wifi1.level);
                }
            };

    /**
     * Builds one HTML line, or "" when value is -1. A nonzero value is shown in bold, followed by
     * unitOrText. For example, ("Speed", 54, false, "Mbps") gives "Speed <b>54</b> Mbps<br />".
     * When value is 0, unitOrText itself is bolded, and with an empty unitOrText the result is "".
     */
    public static String addNewLine(String text, int value, boolean isIp, String unitOrText) {
        if (value == -1) {
            return "";
        }
        String b;
        String c;
        if (value != 0) {
            // With isIp the int is rendered as a dotted IPv4 string by Formatter.formatIpAddress;
            // otherwise it is printed as a decimal number.
            if (isIp) b = Formatter.formatIpAddress(value);
            else b = "" + value;

            if (TextUtils.isEmpty(text)) c = addBoldText(b);
            else c = text + " " + addBoldText(b);

            if (!TextUtils.isEmpty(unitOrText)) c = c + " " + unitOrText;
        } else {
            if (!TextUtils.isEmpty(unitOrText)) {
                if (!TextUtils.isEmpty(text)) c = text + " " + addBoldText(unitOrText);
                else c = addBoldText(unitOrText);
            } else {
                c = "";
            }
        }
        // The trailing break is added only to a non-empty result, so a skipped field leaves no
        // blank line in the widget text.
        if (!TextUtils.isEmpty(c)) c = c + addLineBreak("");
        return c;
    }

    public static String addSpeedLine(String text, int value, String unit) {
        // Any negative value drops the whole line, but 0 is still printed. For example, ("Link",
        // 72, "Mbps") gives "Link <b>72</b> Mbps<br />".
        if (value < 0) {
            return "";
        }
        String c = text + " " + addBoldText(String.valueOf(value)) + " " + unit;
        c = c + addLineBreak("");
        return c;
    }

    public static String addLineBreak(String text) {
        return text + "<br />";
    }

    private static String addBoldText(String text) {
        return "<b>" + text + "</b>";
    }

    public static void setRssiIcon(ImageView rssiIcon, int rssi) {
        // With 5 buckets calculateSignalLevel returns 0 to 4, so each possible level maps to one
        // icon, and the top bucket uses the full icon.
        switch (WifiManager.calculateSignalLevel(rssi, 5)) {
            case 0:
                rssiIcon.setImageResource(R.drawable.wifi_icon_0);
                break;
            case 1:
                rssiIcon.setImageResource(R.drawable.wifi_icon_1);
                break;
            case 2:
                rssiIcon.setImageResource(R.drawable.wifi_icon_2);
                break;
            case 3:
                rssiIcon.setImageResource(R.drawable.wifi_icon_3);
                break;
            case 4:
                rssiIcon.setImageResource(R.drawable.wifi_icon);
                break;
        }
    }

    /**
     * commit() writes synchronously and returns only once the value is stored; the load helpers
     * fall back to 0 and false when a key has never been saved.
     */
    public static void saveIntToPref(Context context, String key, int data) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, data);
        editor.commit();
    }

    public static int loadIntFromPref(Context context, String key) {
        return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(key, 0);
    }

    public static void saveBooleanToPref(Context context, String key, boolean data) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, data);
        editor.commit();
    }

    public static boolean loadBooleanFromPref(Context context, String key) {
        return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    public static final String WEP = "WEP";
    public static final String WPA = "WPA";
    public static final String WPA2 = "WPA2";
    public static final String WPS = "WPS";

    /**
     * Example: "[WPA-PSK-CCMP][WPA2-PSK-CCMP][WPS][ESS]" has no WEP. With WPA2 removed, WPA still
     * appears, so the label becomes "WPA". WPA2 is present, giving "WPA/WPA2", and WPS then gives
     * "WPA/WPA2 (WPS)". Null or empty input returns "".
     */
    public static String getCapabilities(String capabilities) {
        String secure = "";
        if (TextUtils.isEmpty(capabilities)) return secure;
        if (capabilities.contains(WEP)) {
            secure = WEP;
        }
        // WPA2 also contains WPA, so WPA counts only outside WPA2.
        if (capabilities.replace(WPA2, "").contains(WPA)) {
            // WEP combined with WPA is joined with ", ", while WPA2 is always appended after a
            // "/".
            if (TextUtils.isEmpty(secure)) secure = WPA;
            else secure = secure + ", " + WPA;
        }
        if (capabilities.contains(WPA2)) {
            if (TextUtils.isEmpty(secure)) secure = WPA2;
            else secure = secure + "/" + WPA2;
        }
        // WPS is only a suffix, so a capability string with WPS but no WEP/WPA/WPA2 yields "".
        if (capabilities.contains(WPS)) {
            if (!TextUtils.isEmpty(secure)) secure = secure + " (" + WPS + ")";
        }
        return secure;
    }

    public static void setListView(ListView networksList) {
        networksList.setScrollbarFadingEnabled(true);
        networksList.setFastScrollEnabled(true);
        networksList.setSmoothScrollbarEnabled(true);
        networksList.setDrawingCacheEnabled(false);
        networksList.setScrollingCacheEnabled(false);
    }

    /**
     * Returns the networkId of the first configured network whose SSID, without quotes, equals
     * ssid. Null input or no configuration list returns INVALID_NETWORK_ID.
     */
    public static int isInSaved(String ssid, WifiManager wifiManager) {
        if (wifiManager == null || ssid == null) return WifiConfiguration.INVALID_NETWORK_ID;

        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) return WifiConfiguration.INVALID_NETWORK_ID;

        String ssid_ = removeQuotes(ssid);
        // The first configuration in list order wins, so when two entries share an SSID the
        // earlier networkId is returned.
        for (WifiConfiguration currNetwork : configurations) {
            if (currNetwork.SSID != null) {
                if (removeQuotes(currNetwork.SSID).equals(ssid_)) {
                    return currNetwork.networkId;
                }
            }
        }
        return WifiConfiguration.INVALID_NETWORK_ID;
    }

    /**
     * Returns {1, level} for the first scan result whose unquoted SSID matches, {0, 0} when none
     * matches, and null when either argument is null.
     */
    public static int[] isActiveInScanResults(final String ssid, List<ScanResult> list) {
        if (ssid == null || list == null) return null;
        String ssid_ = removeQuotes(ssid);
        int[] res = new int[]{0, 0};

        for (ScanResult configuration : list) {
            // Null entries are skipped instead of aborting the search.
            if (configuration == null) continue;
            if (ssid_.equals(removeQuotes(configuration.SSID))) {
                res[0] = 1;
                res[1] = configuration.level;
                break;
            }
        }
        return res;
    }

    /**
     * Returns true only when a configuration with this networkId exists and its key management set
     * lacks NONE. An unknown id, a missing manager or a null list all give false.
     */
    public static boolean isProtectedByConfiguredNetworks(int networkId, WifiManager wifiManager) {
        if (wifiManager == null) return false;

        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) return false;

        for (WifiConfiguration currNetwork : configurations) {
            if (networkId == currNetwork.networkId) {
                // only NONE - unprotected
                if (!currNetwork.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every double quote is removed, not just the outer pair, so "\"Home\"" becomes Home; null or
     * empty gives "".
     */
    private static String removeQuotes(String ssid) {
        if (TextUtils.isEmpty(ssid)) return "";
        return ssid.replace("\"", "");
    }

    /**
     * Builds a centred long toast from the custom layout, with both title and body parsed as HTML.
     * Any exception while filling or showing it is swallowed, so the toast is then silently not
     * shown.
     */
    public static void newToast(Activity act, String toastTitle, String toastText) {
        if (act == null) return;
        LayoutInflater inflater = act.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, act.findViewById(R.id.ToastLayout));
        if (layout == null) return;
        try {
            TextView text = layout.findViewById(R.id.toastTextTitle);
            text.setText(AppUtils.fromHtml(toastTitle));
            text = layout.findViewById(R.id.toastText);
            text.setText(AppUtils.fromHtml(toastText));
            Toast toast = new Toast(act);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        } catch (Exception ignored) {
        }
    }

    public static Spanned fromHtml(String html) {
        // From N on, the two-argument form with legacy mode is used; older releases only have the
        // one-argument form.
        if (AppUtils.hasN()) return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        else return Html.fromHtml(html);
    }

    public static boolean isVerP() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }
    public static boolean isVerO() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
    }
    public static boolean hasN() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    }
    public static boolean hasAndroidM() {
        // SDK_INT greater than LOLLIPOP_MR1 is the same condition as SDK_INT >= M.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1); //VERSION_CODES.M
    }
    public static boolean isKitKat() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }
    public static boolean isJellyBeanMr1() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    }
    public static boolean hasJellyBean() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
    }
    public static boolean isGingerbread() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD);
    }
    public static boolean isFroyo() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO);
    }
}
