package com.fenbevex.golibrary;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

/**
 * The test host's application (robolectric.properties): Android creates the manifest's FirebaseInitProvider
 * when the app starts; Robolectric creates a manifest provider only when the app asks for it, so this does it.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                if (provider.name.equals(FirebaseInitProvider.class.getName())) {
                    Robolectric.buildContentProvider(FirebaseInitProvider.class).create(provider);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
