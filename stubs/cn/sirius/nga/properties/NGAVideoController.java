// Stand-in for the NGA ad SDK: a loaded video ad, shown once.
package cn.sirius.nga.properties;

public interface NGAVideoController extends NGAdController {
    void showAd();
}
