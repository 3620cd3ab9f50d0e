package com.brivaren.lib.utils.customTabs;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Receives events relayed by ServiceConnection, which may be dropped if this object has been
 * collected.
 */
public interface ServiceConnectionCallback {
    //Called when the service is connected
    void onServiceConnected(CustomTabsClient client);
    //called when service is disconnected
    void onServiceDisconnected();
}
