package R2;

import androidx.lifecycle.B_2;

/** Stand-in for the loader's observer (shrunk name): b tells whether data was delivered. */
public class a implements B_2 {
    public boolean b;

    @Override
    public void onChanged(Object value) {
        b = true;
    }
}
