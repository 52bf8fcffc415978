// Stand-in for the Android platform's hidden com.android.internal.util.Predicate, which no served jar holds.
package com.android.internal.util;

/**
 * Tells whether an object is accepted.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
