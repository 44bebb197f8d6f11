// Stand-in for the NGA ad SDK, an ad service: no ad is fetched or shown. It answers at once, on the
// caller's thread. A shown ad is watched to the end unless a test calls setClosesEarly(true).
package cn.sirius.nga;

import android.app.Activity;

import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.shell.AdConfig;

public class NGASDK {
    private boolean closesEarly;

    public interface InitCallback {
        void success();

        void fail(Throwable e);
    }

    public void setClosesEarly(boolean closesEarly) {
        this.closesEarly = closesEarly;
    }

    public void init(Activity activity, AdConfig config, InitCallback callback) {
        if (config.getAppId() == null || config.getAppId().isEmpty()) {
            callback.fail(new IllegalArgumentException("empty app id"));
        } else {
            callback.success();
        }
    }

    public void loadAd(NGAVideoProperties properties) {
        NGAVideoListener listener = properties.getListener();
        listener.onRequestAd();
        if (properties.getAdUnitId() == null || properties.getAdUnitId().isEmpty()) {
            listener.onErrorAd(400, "empty ad unit id");
            return;
        }
        listener.onReadyAd((NGAVideoController) () -> {
            listener.onShowAd();
            if (!closesEarly) {
                listener.onCompletedAd();
            }
            listener.onCloseAd();
        });
    }
}
