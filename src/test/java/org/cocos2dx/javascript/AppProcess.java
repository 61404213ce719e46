package org.cocos2dx.javascript;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * What Android does when it starts the app's process and Robolectric leaves out: it creates the
 * content providers the manifest declares, before the Application's onCreate. Here that is
 * androidx.startup's InitializationProvider, which starts ProcessLifecycleOwner. The startup
 * library keeps its state in statics, so this works once per JVM, as once per process.
 */
public final class AppProcess {
    public static void startProviders(Application app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers == null) return;
            for (ProviderInfo p : info.providers) {
                ContentProvider provider = (ContentProvider) Class.forName(p.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(app, p);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
