package n;

/** Stand-in for AndroidX's SparseArrayCompat (shrunk name): b holds the values, c their count. */
public class k_2 {
    public Object[] b = new Object[10];
    public int c;
}
