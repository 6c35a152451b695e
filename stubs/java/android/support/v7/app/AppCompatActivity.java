// Stand-in for the appcompat AppCompatActivity: a FragmentActivity whose support action bar is the
// framework action bar of its window (null when the theme has none). As appcompat does, an activity
// with a parent activity in the manifest shows the Up arrow.
package android.support.v7.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mSupportActionBar;

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getWindow() != null ? getActionBar() : null;
        if (bar == null) {
            return null;
        }
        if (mSupportActionBar == null || mSupportActionBar.mBar != bar) {
            mSupportActionBar = new ActionBar(bar);
        }
        return mSupportActionBar;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar bar = getSupportActionBar();
        if (bar != null && getParentActivityIntent() != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
