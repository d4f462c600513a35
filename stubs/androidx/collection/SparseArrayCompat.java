package androidx.collection;

/**
 * Stand-in for AndroidX's SparseArrayCompat, whose fields the served library hides from Java:
 * values holds the values, size their count.
 */
public class SparseArrayCompat {
    /**
     * Unlike AndroidX's class, this stub keeps no int keys beside the values.
     */
    public Object[] values = new Object[10];
    public int size;
}
