package com.galtenor.lbsdk.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RefMethod<T> {

    private final Method method;

    RefMethod(Method method) {
        this.method = method;
    }

    /**
     * A null args calls the method with no arguments. A failure is thrown as a RuntimeException
     * whose cause is what the method threw.
     */
    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        try {
            return (T) method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
