/*
 * Classifies the device's current connection from ConnectivityManager's active network.
 * getSelfNetworkType maps it to one of the int constants below, and getNetTypeString turns that
 * code into a short label using the application context. The boolean helpers answer whether any
 * network, Wi-Fi or mobile data is connected. Each method queries the system again on every call.
 */
package com.dorlevel.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorlevel.application.CzApplication;

public class CzNetWorkTools
{

    /**
     * Return codes of getSelfNetworkType; getNetTypeString maps 1 to "wifi", 2 to "3g", 3 to
     * "gprs", 4 to "4g" and 0 to "".
     */
    public static final int NO_NETWORK = 0;

    public static final int WIFI_NETWORK = 1;

    public static final int G3_NETWORK = 2;

    public static final int EDGE_NETWORK = 3;

    public static final int G4_NETWORK = 4;

    public static String TAG = "NetWorkTools";
    
    public static boolean netWorkBadFlag = false;


    /**
     * 判断网络是否可用 0 网络不可用，1 wifi ，2，3g 3 edge 4 4g
     */
    public final static int getSelfNetworkType(Context context)
    {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // The subtype is -1 when there is no active network, but that value is never tested,
        // because the null check below returns NO_NETWORK first.
        int subType = info != null ? info.getSubtype() : -1;

        if (info != null && info.isConnected())
        {
            // Matching is on the type name text, so a connected network that is neither WIFI nor
            // MOBILE falls through to NO_NETWORK.
            if ("WIFI".equalsIgnoreCase(info.getTypeName()))
            {
                CustomLog.v("NetworkMonitor", "wifi connected");
                return WIFI_NETWORK;
            }
            else if ("MOBILE".equalsIgnoreCase(info.getTypeName()))
            {
                CustomLog.v("NetworkMonitor", "mobile int = " + subType);
                // Listed subtypes count as 3G and 13 as 4G; any other mobile subtype, unknown
                // values included, falls to EDGE_NETWORK. For example, subtype 13 yields 4, and
                // getNetTypeString then returns "4g".
                if ((subType == 3) || (subType == 5) || (subType == 6)
                        || (subType == 8) || (subType == 9) || (subType == 10)
                        || (subType == 12) || (subType == 14) || (subType == 15))
                {// 3g
                    CustomLog.v("NetworkMonitor", "3g connected");
                    return G3_NETWORK;
                }
                else if (subType == 13)
                {
                    return G4_NETWORK;
                }
                else
                {
                    CustomLog.v("NetworkMonitor", "gprs connected");
                    return EDGE_NETWORK;
                }
            }
        }
        return NO_NETWORK;
    }

    public static boolean isNetworkAvailable(Context context)
    {

        return isConnected(context);
    }

    // 获取ConnectivityManager
    public static ConnectivityManager getConnManager(Context context)
    {
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return conn;
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isConnected(Context context)
    {
        ConnectivityManager conn = getConnManager(context);
        NetworkInfo net = conn.getActiveNetworkInfo();
        // Connected means an active network exists and reports itself connected; a network that is
        // present but still connecting returns false.
        return ((net != null) && net.isConnected());
    }

    /**
     * 判断wifi是否连接
     */
    public static boolean isWifiConnected(Context context)
    {
        ConnectivityManager conn = getConnManager(context);
        NetworkInfo net = conn.getActiveNetworkInfo();
        // Compares the type constant rather than the type name text that getSelfNetworkType uses.
        return ((net != null) && (net.getType() == ConnectivityManager.TYPE_WIFI) && net
                .isConnected());
    }

    public final static boolean isSelfNetworkTypeGPRS(Context context)
    {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        int subType = info != null ? info.getSubtype() : -1;

        // Both inner branches return true, so any connected mobile network answers true whatever
        // its subtype, and the subtype only changes the log line; Wi-Fi, no network or another
        // type answers false.
        if (info != null && info.isConnected())
        {
            if ("WIFI".equalsIgnoreCase(info.getTypeName()))
            {
                CustomLog.v("NetworkMonitor", "wifi connected");
                return false;
            }
            else if ("MOBILE".equalsIgnoreCase(info.getTypeName()))
            {
                CustomLog.v("NetworkMonitor", "mobile int = " + subType);
                if ((subType == 3) || (subType == 5) || (subType == 6)
                        || (subType == 8) || (subType == 9) || (subType == 10))
                {// 3g
                    CustomLog.v("NetworkMonitor", "3g connected");
                    return true;
                }
                else
                {
                    CustomLog.v("NetworkMonitor", "gprs connected");
                    return true;
                }
            }
        }
        // Reached only when no mobile network is active and connected; the mobile network info is
        // looked up solely to log its type name.
        if(mobNetInfo!=null)
        {
            CustomLog.v("NetworkMonitor", mobNetInfo.getTypeName());
        }
        return false;
    }

    public static String getNetTypeString()
    {
        // Uses the application-wide context so callers need none of their own; with no connection
        // the result is the empty string.
        int net_type = getSelfNetworkType(CzApplication.getContext());
        String netType = "";
        if (net_type == WIFI_NETWORK)
            netType = "wifi";
        else if (net_type == G3_NETWORK)
            netType = "3g";
        else if (net_type == EDGE_NETWORK)
            netType = "gprs";
        else if (net_type == G4_NETWORK)
            netType = "4g";
        CustomLog.i(TAG, "net_type=" + net_type);
        return netType;
    }

}
