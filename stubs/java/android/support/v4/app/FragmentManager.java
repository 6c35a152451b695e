// Stand-in for the support library's FragmentManager: keeps the fragments added to one FragmentActivity,
// moves each one through its lifecycle to the host's state (transactions run at once), places their
// views in their containers, and merges their option menus into the activity's.
package android.support.v4.app;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Fragments always get null as their saved state in onCreate and onCreateView here, unlike the
 * support library, which hands them the state saved before the host was recreated.
 */
public class FragmentManager {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    final FragmentActivity mHost;
    final ArrayList<Fragment> mAdded = new ArrayList<Fragment>();
    int mState = INITIALIZING;

    FragmentManager(FragmentActivity host) {
        mHost = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /**
     * Only added fragments are searched here; the support library also searches fragments that are
     * still active but no longer added, such as ones on the back stack.
     */
    public Fragment findFragmentByTag(String tag) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (tag != null && tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    void addFragment(Fragment f, ViewGroup container, int containerId, String tag) {
        if (f.mManager != null && f.mManager != this) {
            // A fragment object still held by an older host (e.g. a kept instance) moves over.
            f.mManager.removeFragment(f);
        }
        if (mAdded.contains(f)) {
            throw new IllegalStateException("Fragment already added: " + f);
        }
        f.mManager = this;
        f.mContainer = container;
        f.mContainerId = container != null ? container.getId() : containerId;
        if (tag != null) {
            f.mTag = tag;
        }
        mAdded.add(f);
        moveToState(f, mState);
        if (f.mHasMenu && f.mMenuVisible) {
            invalidateMenu();
        }
    }

    void removeFragment(Fragment f) {
        if (!mAdded.remove(f)) {
            return;
        }
        moveToState(f, INITIALIZING);
        f.mManager = null;
        f.mContainer = null;
        if (f.mHasMenu && f.mMenuVisible) {
            invalidateMenu();
        }
    }

    void dispatch(int state) {
        mState = state;
        for (Fragment f : new ArrayList<Fragment>(mAdded)) {
            moveToState(f, state);
        }
    }

    void dispatchDestroy() {
        for (Fragment f : new ArrayList<Fragment>(mAdded)) {
            removeFragment(f);
        }
        mState = INITIALIZING;
    }

    private void moveToState(Fragment f, int target) {
        while (f.mState < target && f.mManager == this) {
            int state = f.mState++;
            if (state == INITIALIZING) {
                f.mActivity = mHost;
                f.onAttach(mHost);
                f.onCreate(null);
            } else if (state == CREATED) {
                createView(f);
                f.performActivityCreated();
            } else if (state == ACTIVITY_CREATED) {
                f.performStart();
            } else {
                f.onResume();
            }
        }
        while (f.mState > target) {
            int state = f.mState--;
            if (state == RESUMED) {
                f.onPause();
            } else if (state == STARTED) {
                f.performStop();
            } else if (state == ACTIVITY_CREATED) {
                f.performDestroyView();
            } else {
                f.onDestroy();
                f.onDetach();
                f.mActivity = null;
            }
        }
    }

    private void createView(Fragment f) {
        LayoutInflater inflater = f.performGetLayoutInflater();
        ViewGroup container = f.mContainer;
        if (container == null && f.mContainerId != 0) {
            container = (ViewGroup) mHost.findViewById(f.mContainerId);
            if (container == null) {
                throw new IllegalArgumentException("No view found for id 0x"
                        + Integer.toHexString(f.mContainerId) + " for fragment " + f);
            }
            f.mContainer = container;
        }
        View view = f.onCreateView(inflater, container, null);
        f.mView = view;
        if (view != null) {
            if (container != null && view.getParent() == null) {
                container.addView(view);
            }
            f.onViewCreated(view, null);
        }
    }

    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (Fragment f : new ArrayList<Fragment>(mAdded)) {
            if (f.mHasMenu && f.mMenuVisible && f.mState >= CREATED) {
                show = true;
                f.onCreateOptionsMenu(menu, inflater);
            }
        }
        return show;
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment f : new ArrayList<Fragment>(mAdded)) {
            if (f.mHasMenu && f.mMenuVisible && f.mState >= CREATED && f.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    void invalidateMenu() {
        if (mState >= CREATED) {
            mHost.invalidateOptionsMenu();
        }
    }
}
