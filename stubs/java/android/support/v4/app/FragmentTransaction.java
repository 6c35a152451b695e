// Stand-in for the support library's FragmentTransaction: a list of add/replace/remove steps that
// commit() runs at once on its FragmentManager.
package android.support.v4.app;

import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentTransaction {
    private static final int ADD = 1;
    private static final int REPLACE = 2;
    private static final int REMOVE = 3;

    private final FragmentManager mManager;
    private final ArrayList<Object[]> mOps = new ArrayList<Object[]>();
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return op(ADD, fragment, null, 0, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return op(ADD, fragment, null, containerViewId, null);
    }

    FragmentTransaction add(ViewGroup container, Fragment fragment) {
        return op(ADD, fragment, container, 0, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return op(REPLACE, fragment, null, containerViewId, null);
    }

    public FragmentTransaction remove(Fragment fragment) {
        return op(REMOVE, fragment, null, 0, null);
    }

    private FragmentTransaction op(int cmd, Fragment fragment, ViewGroup container, int id, String tag) {
        mOps.add(new Object[]{cmd, fragment, container, id, tag});
        return this;
    }

    /**
     * Commit runs every step before it returns, unlike the support library, where commit only
     * schedules the steps to run later on the main thread and commitNow is the call that runs them
     * at once.
     */
    public int commit() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        for (Object[] op : mOps) {
            int cmd = (Integer) op[0];
            Fragment fragment = (Fragment) op[1];
            int id = (Integer) op[3];
            if (cmd == REMOVE) {
                mManager.removeFragment(fragment);
                continue;
            }
            if (cmd == REPLACE) {
                for (Fragment old : new ArrayList<Fragment>(mManager.mAdded)) {
                    if (old != fragment && old.mContainerId == id) {
                        mManager.removeFragment(old);
                    }
                }
                if (mManager.mAdded.contains(fragment)) {
                    continue;
                }
            }
            mManager.addFragment(fragment, (ViewGroup) op[2], id, (String) op[4]);
        }
        return -1;
    }
}
