// Stand-in for the support library's FragmentActivity: a framework Activity that drives its
// FragmentManager with its own lifecycle, adds the fragments' option menus to its own and hands each
// fragment the result of an activity that fragment started for a result.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

/**
 * Fragments are not saved in onSaveInstanceState or recreated from savedInstanceState in this
 * stub, unlike the support library, which restores them after the activity is recreated.
 */
public class FragmentActivity extends Activity {
    private final FragmentManager mFragments = new FragmentManager(this);
    // Request codes of fragments carry an index (upper 16 bits) into this table.
    private final SparseArray<Fragment> mPendingResults = new SparseArray<Fragment>();
    private int mNextRequestIndex = 1;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments.dispatch(FragmentManager.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mFragments.mState < FragmentManager.ACTIVITY_CREATED) {
            mFragments.dispatch(FragmentManager.ACTIVITY_CREATED);
        }
        mFragments.dispatch(FragmentManager.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.dispatch(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.dispatch(FragmentManager.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.dispatch(FragmentManager.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatchDestroy();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        boolean show = super.onCreatePanelMenu(featureId, menu);
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            show |= mFragments.dispatchCreateOptionsMenu(menu, getMenuInflater());
        }
        return show;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) {
            return true;
        }
        return featureId == Window.FEATURE_OPTIONS_PANEL && mFragments.dispatchOptionsItemSelected(item);
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
        int index = mNextRequestIndex;
        mNextRequestIndex = index >= 0x7fff ? 1 : index + 1;
        mPendingResults.put(index, fragment);
        startActivityForResult(intent, (index << 16) + requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode >> 16;
        if (index == 0) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A result whose index is no longer in the table is dropped silently here, while the
        // support library logs a warning.
        Fragment fragment = mPendingResults.get(index);
        mPendingResults.remove(index);
        if (fragment != null && fragment.mActivity == this) {
            fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        }
    }
}
