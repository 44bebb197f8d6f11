/*
 * Drives UCJiuYouApi through Robolectric against the SDK classes in stubs, checking the exact
 * answers each request gets through CommonPluginCallback. Before each test the plugin's and both
 * SDKs' singleton fields are set to null by reflection, and a new OverrideUnityActivity is set up,
 * so no init, login or loaded ad carries over. Most tests call agree() first, because pay and ad
 * requests made before it are refused.
 */
package com.velvano.ucjiuyousdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.sirius.nga.NGASDKFactory;
import cn.uc.gamesdk.UCGameSdk;

import com.unity3d.player.OverrideUnityActivity;
import com.unity3d.player.UnityPlayer;
import com.velvano.devices.CommonPluginCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UCJiuYouApiTest {
    /**
     * payErrorsAreAnswered replaces "6.00" with "0" here to get a refused amount, which relies on
     * "6.00" appearing only once.
     */
    private static final String ORDER = "{\"callbackInfo\":\"c\",\"amount\":\"6.00\",\"notifyUrl\":\"n\","
            + "\"cpOrderId\":\"o1\",\"accountId\":\"a\",\"signType\":\"MD5\",\"sign\":\"s\"}";

    private ActivityController<OverrideUnityActivity> host;
    private Activity activity;
    private UCJiuYouApi api;

    /** Records each answer as "success:msg" or "failure:msg:code". */
    static class Answers extends ArrayList<String> implements CommonPluginCallback {
        public void OnCallback(String msg) {
            add("callback:" + msg);
        }

        public void OnSuccess(String msg) {
            add("success:" + msg);
        }

        public void OnFailure(String error, int err) {
            add("failure:" + error + ":" + err);
        }
    }

    @Before
    public void start() throws Exception {
        // The plugin and both SDKs are singletons that keep their state: each test starts from fresh ones.
        reset(UCJiuYouApi.class, "_instance");
        reset(UCGameSdk.class, "sdk");
        reset(NGASDKFactory.class, "sdk");
        host = Robolectric.buildActivity(OverrideUnityActivity.class).setup();
        activity = host.get();
        api = UCJiuYouApi.getInstance();
    }

    /**
     * Sets a private static field to null, so its class's getter builds a new instance on the next
     * call; set takes null as the receiver because the field is static.
     */
    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * The UCGameSdk and NGASDK in stubs answer on the caller's thread, so the answer is already
     * recorded when this returns.
     */
    private Answers agree() {
        Answers answers = new Answers();
        api.OnUserAgreed(activity, "123456", "media-1", false, answers);
        return answers;
    }

    @Test
    public void startRegistersTheReceiverAndDestroyUnregistersIt() {
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(List.of("success:"), agree());
        host.destroy();
        // The plugin lives on, and an activity created anew registers its receiver again.
        host = Robolectric.buildActivity(OverrideUnityActivity.class).setup();
        Answers again = new Answers();
        // A successful login shows the new activity registered its receiver, because that receiver
        // is what passes on UCGameSdk's event 4.
        api.Login(host.get(), again);
        assertTrue(again.get(0).startsWith("success:"));
        host.destroy();
        // UCGameSdk is still inited and sends event 4, but no receiver is registered after
        // destroy, so nothing answers and the list stays empty.
        Answers login = new Answers();
        api.Login(activity, login);
        assertEquals(List.of(), login);
    }

    @Test
    public void userAgreedInitsOnceThenAnswersAtOnce() {
        assertEquals(List.of("success:"), agree());
        assertEquals(List.of("success:"), agree());
    }

    @Test
    public void userAgreedWhileAnInitIsPendingIsRefused() {
        Answers pending = new Answers();
        // UCGameSdk.initSdk throws for a null activity, so this init never completes: its callback
        // gets nothing, and the next agree() is refused with 6002.
        api.OnUserAgreed(null, "123456", "media-1", false, pending);
        assertEquals(List.of("failure:another_init_in_process:6002"), agree());
        assertEquals(List.of(), pending);
    }

    @Test
    public void loginAnswersTheSidThatGetUserInfoReturns() throws Exception {
        agree();
        assertEquals("{}", api.GetUserInfo());
        Answers login = new Answers();
        api.Login(activity, login);
        // The sid is the random UUID that UCGameSdk.login sends with event 4, so only that it is
        // non-empty can be checked.
        String json = login.get(0).substring("success:".length());
        assertFalse(new JSONObject(json).getString("sid").isEmpty());
        assertEquals(json, api.GetUserInfo());
    }

    @Test
    public void payHandsTheOrderOnAndAnswersUnpaidUnlessTheOrderIsCreated() {
        agree();
        Answers unpaid = new Answers();
        api.Pay(activity, unpaid, ORDER);
        // While createsOrders is false, UCGameSdk.pay sends event 8, which the plugin answers as
        // ON_PAY_USER_EXIT.
        assertEquals(List.of("failure:ON_PAY_USER_EXIT:31005"), unpaid);
        // SDKParams prints as a LinkedHashMap, so this also checks that all seven fields reach it
        // in ORDER's key order.
        assertTrue(ShadowLog.getLogsForTag(UCJiuYouApi.TAG).stream().anyMatch(log -> log.msg.equals(
                "DEBUG PAY SIGN:{callbackInfo=c, amount=6.00, notifyUrl=n, cpOrderId=o1, accountId=a, signType=MD5, sign=s}")));
        // defaultSdk returns the instance the plugin uses, so from here pay sends event 7.
        UCGameSdk.defaultSdk().setCreatesOrders(true);
        Answers paid = new Answers();
        api.Pay(activity, paid, ORDER);
        assertEquals(List.of("success:ON_CREATE_ORDER_SUCC"), paid);
    }

    @Test
    public void payErrorsAreAnswered() {
        Answers early = new Answers();
        // Before agree() UCGameSdk is not inited, and pay throws AliNotInitException, which is
        // answered with 31000.
        api.Pay(activity, early, ORDER);
        assertEquals(List.of("failure:未初始化或正在初始化时，异常处理:31000"), early);
        agree();
        Answers missing = new Answers();
        api.Pay(activity, missing, "{\"amount\":\"6.00\"}");
        assertEquals(List.of("failure:decode_json_failed:6003"), missing);
        Answers zero = new Answers();
        // new BigDecimal("0").signum() is 0, so UCGameSdk.pay throws IllegalArgumentException,
        // which is answered with 31004.
        api.Pay(activity, zero, ORDER.replace("6.00", "0"));
        assertEquals(List.of("failure:传入参数错误异常处理:31004"), zero);
    }

    @Test
    public void loadRewardAdMakesTheAdReadyAndAnswersLoadErrors() {
        agree();
        Answers error = new Answers();
        // NGASDK.loadAd answers an empty unit id with onErrorAd(400, "empty ad unit id"), which is
        // passed on as the message and code.
        api.LoadRewardAd(activity, "", error);
        assertEquals(List.of("failure:empty ad unit id:400"), error);
        assertFalse(api.isAdReady());
        Answers load = new Answers();
        api.LoadRewardAd(activity, "unit-1", load);
        assertEquals(List.of("success:{}"), load);
        assertTrue(api.isAdReady());
    }

    @Test
    public void showRewardAdAnswersWhetherTheAdWasWatchedAndPreloadsTheNext() {
        agree();
        Answers load = new Answers();
        api.LoadRewardAd(activity, "unit-1", load);
        Answers watched = new Answers();
        // The shown ad calls onShowAd, onCompletedAd and onCloseAd in turn, and the next ad is
        // then loaded. So isAdReady is true again, while load still holds only its one answer.
        api.ShowRewardAd(activity, "unit-1", watched);
        assertEquals(List.of("success:{}"), watched);
        assertTrue(api.isAdReady());
        assertEquals(List.of("success:{}"), load);
        // onCompletedAd is skipped, so the close comes without a completed view and is answered as
        // a failure.
        NGASDKFactory.getNGASDK().setClosesEarly(true);
        Answers closed = new Answers();
        api.ShowRewardAd(activity, "unit-1", closed);
        assertEquals(List.of("failure:onCloseAd:1"), closed);
    }

    @Test
    public void showRewardAdWithNothingLoadedAnswersOnce() {
        agree();
        Answers watched = new Answers();
        api.ShowRewardAd(activity, "unit-1", watched);
        assertEquals(List.of("success:{}"), watched);
        assertFalse(api.isAdReady());
        Answers failed = new Answers();
        api.ShowRewardAd(activity, "", failed);
        assertEquals(List.of("failure:empty ad unit id:400"), failed);
    }

    @Test
    public void adRequestsBeforeAdInitAreRefusedAndTheLatestLoadIsReplayed() {
        Answers show = new Answers();
        api.ShowRewardAd(activity, "unit-1", show);
        assertEquals(List.of("failure:sdk_not_init:31000"), show);
        Answers first = new Answers();
        Answers second = new Answers();
        api.LoadRewardAd(activity, "", first);
        // If the empty id from first were the one replayed, loadAd would answer 400 and isAdReady
        // below would be false.
        api.LoadRewardAd(activity, "unit-2", second);
        agree();
        // Each caller is answered once; the latest unit id is then preloaded.
        assertEquals(List.of("failure:sdk_not_init:31000"), first);
        assertEquals(List.of("failure:sdk_not_init:31000"), second);
        assertTrue(api.isAdReady());
    }

    @Test
    public void appQuitFinishesTheActivity() {
        agree();
        // Robolectric records the finish() call, which isFinishing then reports.
        api.OnAppQuit();
        assertTrue(activity.isFinishing());
    }
}
