/*
 * Stand-in for the cocos2d-x engine's native side, which doesn't run here: the Robolectric shadows
 * beside this class receive the bridges' native calls and record them here, in order.
 */
package standin.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CocosEngine {
    private static final List<String> calls = new CopyOnWriteArrayList<>();

    static void record(String bridge, String method, Object... args) {
        StringBuilder call = new StringBuilder(bridge).append('.').append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(args[i]);
        }
        calls.add(call.append(')').toString());
    }

    /** Each native call so far, e.g. "interstitial.onStartPlaying(app1, 6016)". */
    public static List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static void clear() {
        calls.clear();
    }
}
