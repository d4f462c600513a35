package Z0;

/** Stand-in for AndroidX's ViewModel factory (shrunk name), built with its kind. */
public class m_2 {
    public final int kind;

    public m_2(int kind) {
        this.kind = kind;
    }
}
