// Stand-in for AndroidX AppCompat's AppCompatActivity (androidx.appcompat.app).
// The library is not available here; this stand-in is a plain framework Activity,
// which is all the app's screens use of it.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
