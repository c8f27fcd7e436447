package com.mimeno.api.promotesdk.components;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.mimeno.api.promotesdk.SdkLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses list the components to disable by class name. Each name must equal the name
 * PackageManager reports for that component.
 */
public abstract class ComponentDisabler {
    /**
     * Shared by all subclasses and fetched once per process. GET_DISABLED_COMPONENTS keeps
     * components that were already disabled in the list, so repeat calls still pass the manifest
     * check.
     */
    private static PackageInfo packageInfo = null;
    protected abstract String[] getComponentNames();

    /**
     * 所有需要的组件清单都在<Manifest>中存在就返回true
     */
    private boolean hasAllComponentsInManifest(Context context) {
        final String[] componentNames = this.getComponentNames();
        // An empty list passes, and disableComponents then does nothing.
        if (componentNames.length == 0) {
            return true;
        }
        try {
            final PackageManager pm = context.getPackageManager();
            if (packageInfo == null) {
                packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS);
            }
            final ActivityInfo[] activities = packageInfo.activities;
            final ServiceInfo[] services = packageInfo.services;
            final ActivityInfo[] receivers = packageInfo.receivers;
            final ProviderInfo[] providers = packageInfo.providers;
            final List<String> allInManifestComponents = new ArrayList<>();
            if (activities != null) {
                for (ActivityInfo activity : activities) {
                    allInManifestComponents.add(activity.name);
                }
            }
            if (services != null) {
                for (ServiceInfo service : services) {
                    allInManifestComponents.add(service.name);
                }
            }
            if (receivers != null) {
                for (ActivityInfo receiver : receivers) {
                    allInManifestComponents.add(receiver.name);
                }
            }
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    allInManifestComponents.add(provider.name);
                }
            }
            for (String name : componentNames) {
                if (!allInManifestComponents.contains(name)) {
                    SdkLog.logDebugFormat("hasAllNeedComponentsInManifest %s not exist,so return false", name);
                    return false;
                }
            }
        } catch (Exception e) {
            SdkLog.logException(e);
            return false;
        }
        return true;
    }

    /**
     * All or nothing up front: if any listed name is absent, none are disabled. DONT_KILL_APP
     * keeps the running app alive. An exception inside the loop leaves earlier components
     * disabled.
     */
    public final void disableComponents(Context context) {
        if (!hasAllComponentsInManifest(context)) {
            return;
        }
        try {
            final PackageManager packageManager = context.getPackageManager();
            final String packageName = context.getPackageName();
            final String[] componentNames = this.getComponentNames();
            for (String componentName : componentNames) {
                packageManager.setComponentEnabledSetting(new ComponentName(packageName, componentName), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }
}
