// Stand-in for the support library's DialogFragment: a fragment shown in its own Dialog (from
// onCreateDialog, holding the view of onCreateView if there is one). show() adds it to a manager;
// dismissing it, or the dialog going away, removes it again.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class DialogFragment extends Fragment
        implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    private Dialog mDialog;
    private boolean mCancelable = true;
    private boolean mDismissed = true;

    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mManager != null) {
            mManager.beginTransaction().remove(this).commit();
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), 0);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Late callbacks of a dialog this fragment already dropped are ignored.
        if (dialog == mDialog) {
            dismiss();
        }
    }

    private boolean showsDialog() {
        return mContainer == null && mContainerId == 0;
    }

    @Override
    LayoutInflater performGetLayoutInflater() {
        if (!showsDialog()) {
            return super.performGetLayoutInflater();
        }
        // Always passes null, so a dialog is never rebuilt from saved state. The library passes
        // the fragment's saved bundle here.
        mDialog = onCreateDialog(null);
        return LayoutInflater.from(mDialog.getContext());
    }

    @Override
    void performActivityCreated() {
        if (mDialog != null) {
            View view = getView();
            if (view != null) {
                if (view.getParent() != null) {
                    throw new IllegalStateException("DialogFragment can not be attached to a container view");
                }
                mDialog.setContentView(view);
            }
            mDialog.setOwnerActivity(getActivity());
            mDialog.setCancelable(mCancelable);
            mDialog.setOnCancelListener(this);
            mDialog.setOnDismissListener(this);
        }
        super.performActivityCreated();
    }

    @Override
    void performStart() {
        super.performStart();
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    void performStop() {
        super.performStop();
        if (mDialog != null) {
            mDialog.hide();
        }
    }

    @Override
    void performDestroyView() {
        super.performDestroyView();
        Dialog dialog = mDialog;
        mDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
        mDismissed = true;
    }
}
