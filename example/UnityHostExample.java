/*
 * Runs the plugin as a Unity host would, inside a Robolectric test. It sets up
 * OverrideUnityActivity and reads the calls file line by line. For each line it finds the
 * UCJiuYouApi method named by the first word and invokes it on the singleton with arguments built
 * from the other words. Every return value, callback answer or exception is printed beside the
 * line that caused it, and the activity is destroyed after the last line.
 */
import android.app.Activity;

import com.unity3d.player.OverrideUnityActivity;
import com.unity3d.player.UnityPlayer;
import com.velvano.devices.CommonPluginCallback;
import com.velvano.ucjiuyousdk.UCJiuYouApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the host's part: Android starts the game's activity, then the game's scripts make the calls
 * in the calls file (-Dcalls, default example/calls.txt) on UCJiuYouApi.getInstance().
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to the console, so the plugin's logs appear among the
        // printed answers.
        ShadowLog.stream = System.out;
        // setup() takes the activity through create, start and resume, so the host is running
        // before the first call is read.
        ActivityController<OverrideUnityActivity> host = Robolectric.buildActivity(OverrideUnityActivity.class).setup();
        UCJiuYouApi api = UCJiuYouApi.getInstance();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            String call = line.trim();
            if (call.isEmpty()) {
                continue;
            }
            try {
                Method method = find(call.split(" ")[0]);
                Class<?>[] types = method.getParameterTypes();
                // Counts the parameters filled from the line's words, since Activity and callback
                // parameters take none. For Pay(Activity, callback, String) this gives 1, so the
                // split below keeps the JSON whole in given[1].
                int words = 0;
                for (Class<?> type : types) {
                    if (type == String.class || type == boolean.class) {
                        words++;
                    }
                }
                // The last word takes the rest of the line, as Pay's JSON does.
                String[] given = call.split(" ", words + 1);
                Object[] args = new Object[types.length];
                // w starts at 1 because given[0] is the method name. Too few words throw
                // ArrayIndexOutOfBoundsException, and a parameter of any other type gets a String
                // that invoke refuses; the last catch prints both.
                for (int i = 0, w = 1; i < types.length; i++) {
                    if (types[i] == Activity.class) {
                        args[i] = UnityPlayer.currentActivity;
                    } else if (types[i] == CommonPluginCallback.class) {
                        args[i] = printer(call);
                    } else if (types[i] == boolean.class) {
                        args[i] = Boolean.parseBoolean(given[w++]);
                    } else {
                        args[i] = given[w++];
                    }
                }
                Object result = method.invoke(api, args);
                if (method.getReturnType() != void.class) {
                    System.out.println(call + " -> " + result);
                }
            } catch (InvocationTargetException e) {
                // invoke wraps whatever the plugin method throws, so the cause is printed rather
                // than the wrapper.
                System.out.println(call + " threw " + e.getCause());
            } catch (Exception e) {
                System.out.println(call + " threw " + e);
            }
        }
        host.destroy();
    }

    /**
     * Returns the first public method with this name in getMethods order, inherited ones included,
     * so overloads are not told apart by argument count.
     */
    private static Method find(String name) throws NoSuchMethodException {
        for (Method method : UCJiuYouApi.class.getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Each request gets its own printer, so an answer that arrives later is still labelled with
     * its call line.
     */
    private static CommonPluginCallback printer(String call) {
        return new CommonPluginCallback() {
            public void OnCallback(String msg) {
                System.out.println(call + " -> OnCallback(" + msg + ")");
            }

            public void OnSuccess(String msg) {
                System.out.println(call + " -> OnSuccess(" + msg + ")");
            }

            public void OnFailure(String error, int err) {
                System.out.println(call + " -> OnFailure(" + error + ", " + err + ")");
            }
        };
    }
}
