/*
 * Picks the multi-touch gesture handler on SDK 5 and later, where multi-pointer MotionEvent calls
 * exist, and otherwise a handler that ignores gestures.
 */
package com.selrovio.ytlog_wear;

public class GestureHandlerFactory {

    public static MapGestureHandler create() {
        if (ContextHelper.getSdkVersion() >= 5) {
            return new MultiTouchGestureHandler();
        } else {
            return new NoOpGestureHandler();
        }
    }

}
