package com.galtenor.lbsdk.reflect;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Binds a mirror class's static RefField, RefMethod, RefStaticMethod and RefConstructor fields to
 * the members of a framework class, by the annotation's name and parameters or else by the field's
 * own name. A mirror field whose class or member is absent stays null.
 */
public class RefClass {

    public static Class<?> load(Class<?> mirror, String className) {
        try {
            return load(mirror, Class.forName(className));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Class<?> load(Class<?> mirror, Class<?> real) {
        for (Field field : mirror.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                try {
                    Object ref = bind(field, real);
                    if (ref != null) {
                        field.setAccessible(true);
                        field.set(null, ref);
                    }
                } catch (Exception e) {
                    // The member is absent: the mirror field stays null.
                }
            }
        }
        return real;
    }

    private static Object bind(Field field, Class<?> real) throws ReflectiveOperationException {
        Class<?> type = field.getType();
        ReflectField refField = field.getAnnotation(ReflectField.class);
        ReflectMethod refMethod = field.getAnnotation(ReflectMethod.class);
        String name = refField != null ? refField.name() : refMethod != null ? refMethod.name() : field.getName();
        if (type == RefField.class) {
            return new RefField<>(accessible(real.getDeclaredField(name)));
        } else if (type == RefConstructor.class) {
            return new RefConstructor<>(accessible(real.getDeclaredConstructor(refMethod.params())));
        } else if (type == RefMethod.class || type == RefStaticMethod.class) {
            Method method = refMethod != null ? real.getDeclaredMethod(name, refMethod.params()) : findMethod(real, name);
            accessible(method);
            return type == RefMethod.class ? new RefMethod<>(method) : new RefStaticMethod<>(method);
        }
        return null;
    }

    private static Method findMethod(Class<?> real, String name) throws NoSuchMethodException {
        for (Method method : real.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        throw new NoSuchMethodException(real.getName() + "." + name);
    }

    private static <T extends AccessibleObject> T accessible(T member) {
        member.setAccessible(true);
        return member;
    }
}
