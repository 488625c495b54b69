/*
 * Null checks that throw NullPointerException, with or without a message, and return nothing.
 */
package kr.evmeza.santa.utils;

public class Preconditions {
    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }
}
