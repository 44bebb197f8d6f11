package com.velvano.devices;

/**
 * Implemented by the Unity scripts and handed in with each request; the plugin answers through it.
 */
public interface CommonPluginCallback {
    void OnCallback(String msg);

    void OnSuccess(String msg);

    void OnFailure(String error, int err);
}
