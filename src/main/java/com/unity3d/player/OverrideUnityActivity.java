/*
 * Ties the UC JiuYou SDK singleton to this Unity player activity's lifecycle: it is notified once
 * the base activity has been created, and before the base teardown runs.
 */
package com.unity3d.player;

import android.os.Bundle;

import com.velvano.ucjiuyousdk.UCJiuYouApi;

public class OverrideUnityActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //生命周期，这里在super之后调用
        UCJiuYouApi.getInstance().onCreate();
    }

    @Override
    protected void onDestroy() {
        //生命周期，这里在super之前调用
        UCJiuYouApi.getInstance().onDestroy();
        super.onDestroy();
    }
}
