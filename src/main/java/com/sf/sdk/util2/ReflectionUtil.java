/*
 * Creates objects by class name at run time, logging and returning null on any failure, so callers
 * only need to test for null.
 */
package com.sf.sdk.util2;

import com.sf.sdk.log.Logger2;

public class ReflectionUtil {

    /**
     * A new instance through the no-arg constructor, or null when the class can't be loaded or
     * created.
     */
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            // Catching Throwable also covers errors such as a class whose dependencies cannot be
            // loaded.
            Logger2.warn("SFSDK", "Can't create " + className + ": " + e);
            return null;
        }
    }
}
