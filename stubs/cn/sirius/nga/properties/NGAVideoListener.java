// Stand-in for the NGA ad SDK: is told how a video ad's load and show go.
package cn.sirius.nga.properties;

public interface NGAVideoListener {
    <T extends NGAdController> void onReadyAd(T controller);

    void onErrorAd(int code, String message);

    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onCompletedAd();

    void onRequestAd();
}
