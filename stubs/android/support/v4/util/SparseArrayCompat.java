/*
 * Stand-in for the support library's android.support.v4.util.SparseArrayCompat (support-v4 is not
 * served); androidx.collection's SparseArrayCompat does the work (put, get).
 */
package android.support.v4.util;

public class SparseArrayCompat<E> extends androidx.collection.SparseArrayCompat<E> {
}
