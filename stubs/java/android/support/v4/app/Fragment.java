// Stand-in for the support library's Fragment: a part of a FragmentActivity's screen, built on plain
// framework views. Its FragmentManager walks it through attach, create, view, start and resume with
// the host, and back down when it is removed or the host goes away.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    int mState = FragmentManager.INITIALIZING;
    FragmentActivity mActivity;
    FragmentManager mManager;
    ViewGroup mContainer;
    int mContainerId;
    String mTag;
    View mView;
    boolean mHasMenu;
    boolean mMenuVisible = true;
    private Bundle mArguments;
    private Fragment mTarget;

    public Fragment() {
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    /**
     * The request code is ignored in this stub. The library stores it and returns it from
     * getTargetRequestCode.
     */
    public void setTargetFragment(Fragment fragment, int requestCode) {
        mTarget = fragment;
    }

    public final Fragment getTargetFragment() {
        return mTarget;
    }

    public Context getContext() {
        return mActivity;
    }

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public final Resources getResources() {
        return requireActivity().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final FragmentManager getFragmentManager() {
        return mManager;
    }

    public final boolean isAdded() {
        return mManager != null;
    }

    public View getView() {
        return mView;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        if (mHasMenu != hasMenu) {
            mHasMenu = hasMenu;
            if (mManager != null && mMenuVisible) {
                mManager.invalidateMenu();
            }
        }
    }

    public void setMenuVisibility(boolean menuVisible) {
        if (mMenuVisible != menuVisible) {
            mMenuVisible = menuVisible;
            if (mManager != null && mHasMenu) {
                mManager.invalidateMenu();
            }
        }
    }

    public void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    /** The result comes back to this fragment's onActivityResult with the same request code. */
    public void startActivityForResult(Intent intent, int requestCode) {
        requireActivity().startActivityFromFragment(this, intent, requestCode);
    }

    private FragmentActivity requireActivity() {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return mActivity;
    }

    // Lifecycle, in the order the manager calls it.

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    // Steps the manager runs; DialogFragment adds its dialog to them.

    LayoutInflater performGetLayoutInflater() {
        return mActivity.getLayoutInflater();
    }

    void performActivityCreated() {
        // Always passes null in this stub. The library hands over the fragment's saved state.
        onActivityCreated(null);
    }

    void performStart() {
        onStart();
    }

    void performStop() {
        onStop();
    }

    void performDestroyView() {
        onDestroyView();
        if (mContainer != null && mView != null) {
            mContainer.removeView(mView);
        }
        mView = null;
    }
}
