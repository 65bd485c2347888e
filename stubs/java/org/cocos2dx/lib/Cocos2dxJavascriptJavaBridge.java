// Stand-in for the Cocos2d-x engine's script bridge (not served here): prints each script line the
// game would run ("evalString: <line>") and keeps it in getEvaluated() for tests to read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> evaluated = Collections.synchronizedList(new ArrayList<>());

    public static void evalString(String value) {
        System.out.println("evalString: " + value);
        evaluated.add(value);
    }

    /** The lines received so far, oldest first (live list; clear() empties it). */
    public static List<String> getEvaluated() {
        return evaluated;
    }
}
