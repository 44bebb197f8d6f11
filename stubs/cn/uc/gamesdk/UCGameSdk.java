// Stand-in for the UC game SDK, a sign-in and billing service: no account, page or payment is real.
// It checks its calls and answers them with events, each one delivered by calling the registered
// receivers' @Subscribe(event = N) methods whose parameters fit the event's arguments.
// pay answers unpaid (event 8) unless a test calls setCreatesOrders(true) (event 7, order created).
package cn.uc.gamesdk;

import android.app.Activity;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UCGameSdk {
    private static UCGameSdk sdk;
    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    private boolean inited;
    private boolean createsOrders;

    public static UCGameSdk defaultSdk() {
        if (sdk == null) {
            sdk = new UCGameSdk();
        }
        return sdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void setCreatesOrders(boolean createsOrders) {
        this.createsOrders = createsOrders;
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        inited = true;
        send(1);
    }

    public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        send(4, UUID.randomUUID().toString());
    }

    public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        // A number that is not positive, or no number at all (NumberFormatException), is refused.
        if (new BigDecimal(String.valueOf(params.get("amount"))).signum() <= 0) {
            throw new IllegalArgumentException("amount must be positive");
        }
        send(createsOrders ? 7 : 8, new OrderInfo());
    }

    public void exit(Activity activity, SDKParams params) {
        send(15, "exit");
    }

    private void check(Activity activity) throws AliNotInitException, AliLackActivityException {
        if (!inited) {
            throw new AliNotInitException();
        }
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    private void send(int event, Object... args) {
        for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe != null && subscribe.event() == event && fits(method.getParameterTypes(), args)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (!types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
