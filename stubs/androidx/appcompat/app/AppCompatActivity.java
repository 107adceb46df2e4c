/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which no registry here serves: a plain
 * framework Activity whose support action bar wraps the framework action bar of its theme.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
