/*
 * Connects a Unity game to the UC game SDK for init, login, payment and exit, and to the NGA ad
 * SDK for rewarded video ads. Each flow keeps its pending CommonPluginCallback in its own field. A
 * second request made while one is pending is refused, and the invoke helpers answer the pending
 * callback once and then clear it. SDK events reach the class through the receiver, which onCreate
 * must register, and through mAdListener. OnUserAgreed starts both SDKs, and any ad load asked for
 * before ad init succeeds is queued and replayed. After each show ends, a preload of the next ad
 * starts with the last unit id.
 */
package com.velvano.ucjiuyousdk;

import android.app.Activity;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;
import cn.sirius.nga.shell.AdConfig;
import cn.uc.gamesdk.UCGameSdk;

import com.velvano.devices.CommonPluginCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UCJiuYouApi {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static UCJiuYouApi _instance;
	public static final String TAG = "UCJiuYouAds";
	public static final String Name="UCJiuYou";
	/**
	 * Set only by the UC init success event. Once true, OnUserAgreed answers success at once and
	 * does not initialise either SDK again.
	 */
	private boolean inited = false;
	/**
	 * Set by the NGA init success callback. While it is false, LoadRewardAd queues the request and
	 * ShowRewardAd refuses it, both with code 31000.
	 */
	private boolean adsInited = false;
	private CommonPluginCallback initCall;
	private CommonPluginCallback loginCall;
	private CommonPluginCallback showAdCall;
	private CommonPluginCallback loadAdCall;
	/**
	 * Set when an ad becomes ready and cleared when it closes. isAdReady reports only whether this
	 * is non-null.
	 */
	private NGAVideoController mController;
	/**
	 * JSON built on login success. GetUserInfo returns it.
	 */
	private String loginData;
	/**
	 * Unit id from the latest LoadRewardAd call, reused for the preload that follows each show.
	 */
	private String inventoryId;
	private String mediaId;
	private CommonPluginCallback callback;
	
	/**
	 * A load request made before ad init finished. The NGA init success callback replays it.
	 */
	private static class LoadAdArguments {
		public String posID;
		public CommonPluginCallback callback;
		
		public LoadAdArguments(String posID, CommonPluginCallback callback) {
			this.posID = posID;
			this.callback = callback;
		}
	}
	
	/**
	 * Null when no load is queued. At most one request is held, and a newer call overwrites it.
	 */
	private LoadAdArguments loadAdOnInitSuccess = null;
	
	private CommonPluginCallback payCall;
	/**
	 * Reset to false before each show and set by the completion event. When the ad closes, it
	 * decides whether the show succeeded or failed.
	 */
	private boolean adReward;
	private String adId;
	
	public static UCJiuYouApi getInstance() {
		if (_instance == null) {
			_instance = new UCJiuYouApi();
		}
		return _instance;
	}
	
	private SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSucc() {
	        inited = true;
            invokeInitSuccess("");
        }
        
        @Subscribe(event = 2)
        private void onInitFailed(String data) {
            invokeInitFailure(data, 1);
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            Log.d(TAG, "onLoginSucc, sid:" + sid);
            
            // The sid is wrapped as an object, so sid "abc" is stored and returned as
            // {"sid":"abc"}.
            JSONObject data = new JSONObject();
            try {
                data.put("sid", sid);
                loginData = data.toString();
                invokeLoginSuccess(loginData);
            } catch (JSONException e) {
                e.printStackTrace();
                invokeLoginFailure("login_success_but_json_exception", 6003);
            }
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String desc) {
            Log.d(TAG, "onLoginFailed, desc:" + desc);
            invokeLoginFailure(desc, 31002);
        }
        
        @Subscribe(event = 15)
        private void onExit(String arg0) {
            // Finishes the Unity activity and then kills this process, so nothing after this
            // handler runs.
            UnityPlayer.currentActivity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
        }

        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            Log.i(TAG, "pay succ");
            // Order creation is reported to the pay caller as success. payCall is then cleared, so
            // a new Pay is accepted.
            invokePaySuccess("ON_CREATE_ORDER_SUCC");
        }

        /**
         * 用户点击返回或其他形式的退出事件回调
         */
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            Log.i(TAG, "页面关闭");
            invokePayFailure("ON_PAY_USER_EXIT", 31005);
        }

        /**
         * 退出游戏取消。
         */
        @Subscribe(event = 16)
        private void onExitCanceled() {
            Log.d(TAG, "放弃退出，继续游戏");
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String arg0) {
        }

    };
	
	/**
	 * Must run before init, login or pay, or their results never reach receiver.
	 */
	public void onCreate() {
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
	}
	
	/**
	 * Unregisters the receiver. It is kept, so that an activity created anew registers it again.
	 */
	public void onDestroy() {
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
	}
	
    /**
     * Every invoke helper follows the same pattern. It answers the pending callback once and
     * clears it so a later request is accepted. With no pending callback, the event is only
     * logged.
     */
    private void invokeInitSuccess(String data) {
    	if (initCall == null) {
    		Log.e(TAG, "init success but init call is null, msg=" + data);
    		return;
    	}
    	
    	initCall.OnSuccess(data);
    	initCall = null;
    }
    
    private void invokeInitFailure(String msg, int code) {
    	if (initCall == null) {
    		Log.e(TAG, "init fail and init call is null, msg=" + msg + " code=" + code);
    		return;
    	}
    	
    	initCall.OnFailure(msg, code);
    	initCall = null;
    }
    
    private void invokeLoginSuccess(String data) {
    	if (loginCall == null) {
    		Log.e(TAG, "login success but login call is null, msg=" + data);
    		return;
    	}
    	
    	loginCall.OnSuccess(data);
    	loginCall = null;
    }
    
    private void invokeLoginFailure(String msg, int code) {
    	if (loginCall == null) {
    		Log.e(TAG, "login fail and login call is null, msg=" + msg + " code=" + code);
    		return;
    	}
    	
    	loginCall.OnFailure(msg, code);
    	loginCall = null;	
    }

	/**
	 * UC init is answered later through the receiver. NGA ad init runs alongside it and replays
	 * any queued load. While an earlier init is pending, the call fails with 6002, but mediaId has
	 * already been overwritten at that point.
	 */
	public void OnUserAgreed(final Activity activity, String gameId, final String mediaId, final boolean isDebug, final CommonPluginCallback cb) {
		// SDK初始化
		this.mediaId = mediaId;

		if (initCall != null) {
			cb.OnFailure("another_init_in_process", 6002);
			return;
		}
		// Held until a UC init event arrives or the gameId parse fails.
		initCall = cb;
		Log.d(TAG, "OnUserAgreed");
        if (!inited) {
            ParamInfo gameParamInfo = new ParamInfo();
            // gameId must be a decimal integer. Otherwise Integer.parseInt throws
            // NumberFormatException out of this method, with initCall cleared so that a later init
            // is accepted.
            try {
                gameParamInfo.setGameId(Integer.parseInt(gameId));
            } catch (NumberFormatException e) {
                initCall = null;
                throw e;
            }
            gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
            SDKParams sdkParams = new SDKParams();
            sdkParams.put("gameParams", gameParamInfo);
            sdkParams.put("game_had_request_permission", false);

            // This exception is only printed and initCall stays pending. Until an init event
            // arrives, further OnUserAgreed calls get 6002.
            try {
                UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
            } catch (AliLackActivityException e) {
                e.printStackTrace();
            }

            // 初始化广告
            final AdConfig config = new AdConfig.Builder().setAppId(mediaId).setDebug(isDebug).showNotification(true).supportPersonalizedAd(true).build();
            NGASDK nga = NGASDKFactory.getNGASDK();
            nga.init(activity, config, new NGASDK.InitCallback() {
                @Override
                public void success() {
                    Log.d(TAG, "init ad success");
                    adsInited = true;
                    
                    // Replays the queued load now that adsInited is true. LoadRewardAd therefore
                    // starts a real load instead of queueing again. The replay's callback is
                    // emptyCallback.
                    if (loadAdOnInitSuccess != null) {
                    	LoadRewardAd(activity, loadAdOnInitSuccess.posID, loadAdOnInitSuccess.callback);
                    	loadAdOnInitSuccess = null;
                    }
                }

                @Override
                public void fail(Throwable e) {
                    Log.d(TAG, "init ad failed:" + e);
                    // A queued load is dropped when ad init fails. Its original caller has already
                    // received sdk_not_init.
                    loadAdOnInitSuccess = null;
                }
            });
        } else {
        	invokeInitSuccess("");
        }
	}
	
	/**
	 * Fails with 6002 while a login is pending. SDK exceptions are answered at once with 31000 or
	 * 1. Otherwise the answer comes later through the receiver events.
	 */
	public void Login(Activity activity, CommonPluginCallback cb) {
		if (loginCall != null) {
			cb.OnFailure("still_login", 6002);
			return;
		}
		loginCall = cb;
		
		try {
            UCGameSdk.defaultSdk().login(activity, null);
        } catch (AliNotInitException e) {
            invokeLoginFailure("未初始化或正在初始化时，异常处理", 31000);
        } catch (AliLackActivityException e) {
            invokeLoginFailure("activity为空，异常处理", 1);
        }
	}
	
	public String GetUserInfo() {
		// Returns "{}" until a login has succeeded.
		if (loginData == null) return "{}";
		else return loginData;
	}
	
    private void invokePaySuccess(String data) {
    	if (payCall == null) {
    		Log.e(TAG, "pay success but payCall is null, msg:" + data);
    		return;
    	}
    	
    	payCall.OnSuccess(data);
    	payCall = null;
    }
    
    private void invokePayFailure(String msg, int code) {
    	if (payCall == null) {
    		Log.e(TAG, "pay fail and payCall is null, msg:" + msg + " code:" + code);
    		return;
    	}
    	
    	payCall.OnFailure(msg, code);
    	payCall = null;
    }

    /**
     * data must be a JSON object with string values for callbackInfo, amount, notifyUrl,
     * cpOrderId, accountId, signType and sign. A missing key throws JSONException, which is
     * answered as decode_json_failed with code 6003. Otherwise the receiver answers later: order
     * creation gives success, and the user leaving gives failure 31005.
     */
    public void Pay(Activity activity, CommonPluginCallback cb, String data) {
    	if (payCall != null) {
    		cb.OnFailure("still_pay", 6002);
    		return;
    	}
    	payCall = cb;
    	
        try {
            JSONObject json = new JSONObject(data);
            SDKParams sdkParams = new SDKParams();
            sdkParams.put("callbackInfo", json.getString("callbackInfo"));
            sdkParams.put("amount", json.getString("amount"));
            sdkParams.put("notifyUrl", json.getString("notifyUrl"));
            sdkParams.put("cpOrderId", json.getString("cpOrderId"));
            sdkParams.put("accountId", json.getString("accountId"));
            sdkParams.put("signType", json.getString("signType"));
            sdkParams.put("sign", json.getString("sign"));

            Log.d(TAG, "DEBUG PAY SIGN:" + sdkParams);
            UCGameSdk.defaultSdk().pay(activity, sdkParams);
        } catch (JSONException e) {
            e.printStackTrace();
            invokePayFailure("decode_json_failed", 6003);
        } catch (IllegalArgumentException e) {
            invokePayFailure("传入参数错误异常处理", 31004);
        } catch (AliNotInitException e) {
            invokePayFailure("未初始化或正在初始化时，异常处理", 31000);
        } catch (AliLackActivityException e) {
            invokePayFailure("activity为空，异常处理", 1);
        } catch (Exception e) {
        	invokePayFailure("unhandled_exception:"+e, 31003);
        }
    }
    
    public boolean isAdReady() {
    	boolean ret = mController != null;
		Log.d(TAG, "isAdReady:" + ret);
    	return ret;
    }
    
    private void invokeLoadAdSuccess() {
    	if (loadAdCall == null) {
    		Log.d(TAG, "invokeLoadAdsSuccess but loadAdCall is null");
    		return;
    	}
    	
    	loadAdCall.OnSuccess("{}");
    	loadAdCall = null;
    }
    
    private void invokeLoadAdFailure(String msg, int code) {
    	if (loadAdCall == null) {
    		Log.d(TAG, "invokeLoadAdsFailed and loadAdCall is null");
    		return;
    	}
    	
    	loadAdCall.OnFailure(msg, code);
    	loadAdCall = null;
    }
    
    /**
     * Checks run in this order. If ads are not initialised, the request is queued and fails with
     * 31000. If an ad is already ready, it succeeds at once. If a load is pending, it fails with
     * 30005. If a show is pending, it fails with 30008. Otherwise a load starts and mAdListener
     * answers it.
     */
    public void LoadRewardAd(Activity activity, String adUnitId, CommonPluginCallback cb) {
    	// Saved so that the reload after a show can reuse the same unit id.
    	inventoryId = adUnitId;
    	callback = cb;
    	
        Log.d(TAG, "start load ad 1 posID:" + adUnitId);

		if (!adsInited) {
			// Only the latest queued load is kept. Its replay after ad init is a preload that nobody
			// waits for, so its answers go to emptyCallback.
			if (loadAdOnInitSuccess == null) {
				loadAdOnInitSuccess = new LoadAdArguments(adUnitId, emptyCallback);
			} else {
				loadAdOnInitSuccess.posID = adUnitId;
				// The superseded queued callback is told so. Queued callbacks are only ever
				// emptyCallback, so this only logs.
				loadAdOnInitSuccess.callback.OnFailure("new_task_started", 1);
				loadAdOnInitSuccess.callback = emptyCallback;
			}
			
			// The caller's only answer. The request stays queued for replay after ad init.
			cb.OnFailure("sdk_not_init", 31000);
			return;
		}
        
        // When a ready ad is already held, the call succeeds without contacting the SDK and leaves
        // loadAdCall untouched.
        if (isAdReady()) {
        	Log.d(TAG, "start load ad 3"); 
        	cb.OnSuccess("{}");
        	return;
        } 
        
    	if (loadAdCall != null) {
        	Log.d(TAG, "start load ad 4");
    		cb.OnFailure("another LoadRewardAd is processing", 30005);
    		return;
    	}
    			
    	if (showAdCall != null) {
        	Log.d(TAG, "start load ad 5"); 
    		cb.OnFailure("ShowRewardAd is processing", 30008);
    		return;
    	}
    			
    	// Until onReadyAd or onErrorAd fires, both LoadRewardAd and ShowRewardAd refuse new calls.
    	loadAdCall = cb;
    	Log.d(TAG, "start load ad 6");
        NGAVideoProperties loadAdProperties = new NGAVideoProperties(activity, mediaId, adUnitId);
        loadAdProperties.setListener(mAdListener);
        
     	NGASDK nga = NGASDKFactory.getNGASDK();
        nga.loadAd(loadAdProperties);
    }
    
    /**
     * showAdCall is cleared before the preload is requested. This matters because LoadRewardAd
     * refuses with 30008 while a show is pending.
     */
    private void invokeShowAdSuccess() {
    	if (showAdCall == null) {
    		Log.d(TAG, "invokeLoadAdsSuccess but showAdCall is null");
    		return;
    	}
    	
    	showAdCall.OnSuccess("{}");
    	showAdCall = null;
    	
    	// Starts preloading the next ad with the unit id saved by the most recent LoadRewardAd call.
    	// Nobody waits for it, so its answer goes to emptyCallback.
    	LoadRewardAd(UnityPlayer.currentActivity, inventoryId, emptyCallback);
    }
    
    private void invokeShowAdFailure(String msg, int code) {
    	if (showAdCall == null) {
    		Log.d(TAG, "invokeLoadAdsSuccess but showAdCall is null");
    		return;
    	}
    	
    	showAdCall.OnFailure(msg, code);
    	showAdCall = null;
    	
    	// The same preload also follows a failed show, including a load error that reached
    	// onErrorAd while a show was pending.
    	LoadRewardAd(UnityPlayer.currentActivity, inventoryId, emptyCallback);
    }

    /**
     * Fails with 31000 before ad init, 30006 while another show is pending, and 30009 while a load
     * is pending. With no ready ad, it loads first and shows from the load's answer. Otherwise it
     * shows straight away.
     */
    public void ShowRewardAd(Activity activity, String adUnitId, final CommonPluginCallback cb) {
		if (!adsInited) {
			cb.OnFailure("sdk_not_init", 31000);
			return;
		}

		if (showAdCall != null) {
			cb.OnFailure("another ShowRewardAd is processing", 30006);
			return;
		}
		
		if (loadAdCall != null) {
			cb.OnFailure("LoadRewardAd is processing", 30009);
			return;
		}
			
		if (!isAdReady()) {
	    	LoadRewardAd(activity, adUnitId, new CommonPluginCallback() {

				@Override
				public void OnCallback(String msg) {
				}

				@Override
				public void OnSuccess(String msg) {
					// showAdCall is set only here, after the load has answered. Setting it earlier
					// would make LoadRewardAd refuse this load with 30008.
					showAdCall = cb;
					
		    		if (isAdReady())
		    			doShowRewardAd();
		    		else
		    			invokeShowAdFailure("immediate_load_success_but_not_ready", 30007);
				}

				@Override
				public void OnFailure(String error, int err) {
					// The load's error message and code are passed to cb, and then the preload
					// starts.
					showAdCall = cb;
		    		invokeShowAdFailure(error, err);
				}
	    		
	    	});
		} else {
			showAdCall = cb;
			doShowRewardAd();
		}
    }
    
    /**
     * Requires mController to be non-null, which callers check with isAdReady. adReward is reset
     * so that an earlier completion does not count for this show.
     */
    private void doShowRewardAd() {
    	adReward = false;
    	mController.showAd();
    }
	
    /**
     * Receives the answers of background loads that nobody waits for. It only logs them.
     */
    private CommonPluginCallback emptyCallback = new CommonPluginCallback() {

		@Override
		public void OnCallback(String msg) {
			Log.d(TAG, "emptyCallback OnCallback");
		}

		@Override
		public void OnSuccess(String msg) {
			Log.d(TAG, "emptyCallback OnSuccess");
		}

		@Override
		public void OnFailure(String error, int err) {
			Log.d(TAG, "emptyCallback OnFailure");
		}
    };

	public void OnAppQuit() {
		try {
			// The UC SDK handles exit. Its exit event, caught in receiver, ends the process.
			// Exceptions from this call are only logged.
			UCGameSdk.defaultSdk().exit(UnityPlayer.currentActivity, null);
		} catch (Exception e) {
			Log.d(TAG, "OnAppQUit fail" + e.getMessage());	
		}
	}
	
	
    /**
     * Attached to every load request. Its callbacks settle the pending load or show.
     */
    private final NGAVideoListener mAdListener = new NGAVideoListener() {
        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            mController = (NGAVideoController) controller;
            Log.d(TAG, "onReadyAd");
            invokeLoadAdSuccess();
        }

        @Override
        public void onErrorAd(int code, String message) {
            Log.d(TAG, "onErrorAd code=" + code + " message=" + message);
            
            // An error goes to the pending load first. It reaches the pending show only when no
            // load is pending.
            if (loadAdCall != null) invokeLoadAdFailure(message, code);
            else if (showAdCall != null) invokeShowAdFailure(message, code);
            else Log.e(TAG, "onErrorAd, loadAdCall and showAdCall is null");
        }

        @Override
        public void onShowAd() {
            Log.d(TAG, "onShowAd");
        }

        @Override
        public void onClickAd() {
            Log.d(TAG, "onClickAd");
        }

        @Override
        public void onCloseAd() {
        	// Cleared before answering. Otherwise the preload started by the invoke helpers would
        	// succeed at once on the closed ad instead of loading a new one.
        	mController = null;
            Log.d(TAG, "onCloseAd");
            
            if (adReward) {
            	invokeShowAdSuccess();
            } else {
            	invokeShowAdFailure("onCloseAd", 1);
            }
        }

        @Override
        public void onCompletedAd() {
            Log.d(TAG, "onCompletedAd");
            // Marks the reward as earned. If the ad is closed before this fires, the show fails
            // with "onCloseAd" and code 1.
            adReward = true;
        }

        @Override
        public void onRequestAd() {
            Log.d(TAG, "onRequestAd");
        }
    };
}
