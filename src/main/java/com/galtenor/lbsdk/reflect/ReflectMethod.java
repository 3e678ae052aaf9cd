package com.galtenor.lbsdk.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the method (or, for a RefConstructor, only the parameter types of the constructor) of the
 * mirrored class that a RefMethod, RefStaticMethod or RefConstructor binds to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ReflectMethod {
    String name();

    Class<?>[] params();
}
