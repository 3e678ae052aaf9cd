/*
 * A static-method wrapper that delegates to RefMethod with a null receiver, so it shares
 * RefMethod's failure handling.
 */
package com.galtenor.lbsdk.reflect;

import java.lang.reflect.Method;

public class RefStaticMethod<T> {

    private final RefMethod<T> method;

    RefStaticMethod(Method method) {
        this.method = new RefMethod<>(method);
    }

    public T call(Object... args) {
        return method.call(null, args);
    }
}
