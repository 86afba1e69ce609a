/*
 * Generic one-method callback interface that passes a single value of type T to its implementer.
 */
package com.amazon.bueller.csapp.util;

public interface ObjectCallback<T> {
    void onCallback(T obj);
}
