/*
 * Keeps one process-wide record of the current connection type. ApiClient's interceptor reads it
 * to skip its check when no network is set.
 */
package com.zalterix.recommendstock.network;

public class NetworkState {
    private volatile static NetworkState instance;

    public static NetworkState getInstance() {
        if (instance == null){
            synchronized (NetworkState.class){
                if (instance == null) instance = new NetworkState();
            }
        }
        return instance;
    }

    /**
     * Starts as net_null, so isNetNull returns true until setState is called.
     */
    private NetworkDefs.NetworkType state = NetworkDefs.NetworkType.net_null;
    public void setState(NetworkDefs.NetworkType state) { this.state = state; }

    public NetworkDefs.NetworkType getState() { return state; }

    /**
     * Reads the singleton's state, so call these only after getInstance has run.
     */
    public boolean isNetNull() { return NetworkDefs.NetworkType.net_null.equals(instance.state);}
    public boolean isWifi() { return NetworkDefs.NetworkType.net_wifi.equals(instance.state);}
    public boolean isWap() { return NetworkDefs.NetworkType.net_wap.equals(instance.state);}
}
