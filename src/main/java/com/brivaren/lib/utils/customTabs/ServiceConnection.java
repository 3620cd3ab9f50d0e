/*
 * Forwards Custom Tabs service connect and disconnect events to a ServiceConnectionCallback that
 * it holds only through a weak reference. Each event looks the callback up again. The event is
 * dropped silently once the callback has been garbage-collected, so this connection never keeps
 * its listener alive.
 */
package com.brivaren.lib.utils.customTabs;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class ServiceConnection extends CustomTabsServiceConnection {

    private WeakReference<ServiceConnectionCallback> mConnectionCallback;

    public ServiceConnection(ServiceConnectionCallback connectionCallback){
        mConnectionCallback = new WeakReference<ServiceConnectionCallback>(connectionCallback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client){
        //pass the customTabsClient to the connectionCallback
        ServiceConnectionCallback connectionCallback = mConnectionCallback.get();
        // A null here means the callback was collected, and the client is then discarded without
        // any notice.
        if(connectionCallback != null)
            connectionCallback.onServiceConnected(client);
    }

    @Override
    public void onServiceDisconnected(ComponentName name){
        ServiceConnectionCallback connectionCallback = mConnectionCallback.get();
        if(connectionCallback != null)
            connectionCallback.onServiceDisconnected();
    }
}
