/*
 * Wraps a constructor that RefClass found and made accessible, so mirror code can create instances
 * without handling checked reflection exceptions.
 */
package com.galtenor.lbsdk.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class RefConstructor<T> {

    private final Constructor<?> constructor;

    RefConstructor(Constructor<?> constructor) {
        this.constructor = constructor;
    }

    /**
     * Creates an instance; a failure is thrown as a RuntimeException.
     */
    @SuppressWarnings("unchecked")
    public T call(Object... args) {
        try {
            return (T) constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper, so the RuntimeException's cause is what the
            // constructor itself threw.
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            // Other reflective failures, such as an abstract class or lost access, keep the
            // reflection exception as the cause.
            throw new RuntimeException(e);
        }
    }
}
