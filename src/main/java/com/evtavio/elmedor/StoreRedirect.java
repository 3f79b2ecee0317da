/*
 * Builds, on first use, a store deep link for the app's package from the download source name the
 * app reports, and opens it with a view intent. Sources other than the four names matched leave no
 * link, so hasStoreUrl is false and openStore does nothing.
 */
package com.evtavio.elmedor;

import android.content.Intent;
import android.net.Uri;

public class StoreRedirect {

    private static StoreRedirect instance;
    private String storeUrl;

    /**
     * The source is read once in this private constructor, so the cached instance keeps its link
     * for the life of the process.
     */
    private StoreRedirect() {

        storeUrl = null;
        String downloadSource = ElmeDorApp.getInstance()._getClientDownloadSource();
        String packageName = ElmeDorApp.getInstance().getPackageName();
        if ( downloadSource.equals( "GooglePlay" ) ) {
            storeUrl = String.format( "market://details?id=%s", packageName );
        }
        else if ( downloadSource.equals( "Amazon" ) ) {
            storeUrl = String.format( "amzn://apps/android?p=%s", packageName );
        }
        else if ( downloadSource.equals( "Samsung" ) ) {
            storeUrl = String.format( "samsungapps://ProductDetail/%s", packageName );
        }
        else if ( downloadSource.equals( "Yandex" ) ) {
            storeUrl = String.format( "yastore://details?id=%s", packageName );
        }
    }

    public static StoreRedirect getInstance() {
        if ( instance == null ) {
            instance = new StoreRedirect();
        }
        return instance;
    }

    public boolean hasStoreUrl() {
        return storeUrl != null;
    }

    public void openStore() {
        if ( storeUrl != null ) {
            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( storeUrl ) );
            ElmeDorApp.getInstance().startActivity( intent );
        }
    }

}
