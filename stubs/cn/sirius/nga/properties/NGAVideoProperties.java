// Stand-in for the NGA ad SDK: what to load, and the listener that is told how it goes.
package cn.sirius.nga.properties;

import android.app.Activity;

public class NGAVideoProperties {
    private final String adUnitId;
    private NGAVideoListener listener;

    public NGAVideoProperties(Activity activity, String appId, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public NGAVideoListener getListener() {
        return listener;
    }

    public void setListener(NGAVideoListener listener) {
        this.listener = listener;
    }
}
