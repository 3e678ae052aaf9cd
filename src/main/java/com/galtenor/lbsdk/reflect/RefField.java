package com.galtenor.lbsdk.reflect;

import java.lang.reflect.Field;

public class RefField<T> {

    private final Field field;

    RefField(Field field) {
        this.field = field;
    }

    /**
     * Returns null when the value cannot be read from this object.
     */
    @SuppressWarnings("unchecked")
    public T get(Object object) {
        try {
            return (T) field.get(object);
        } catch (Exception e) {
            return null;
        }
    }
}
