/*
 * Lets the signed-in user change the password. The change button, or the GO action on the confirm
 * field, runs changePassword. It compares the new and confirm texts, toasts on mismatch, and
 * otherwise shows progress and passes the current and new passwords to the interactor. Success
 * arrives at onSuccess and signs the user out; failures go to BaseActivity's onError, which
 * dismisses the dialog and toasts.
 */
package io.networkd.presentation.activities;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import io.networkd.R;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.presentation.presenters.BasePresenter;

public class ChangePasswordActivity extends BaseActivity {

    @BindView(R.id.activity_change_password_current)
    TextView currentPasswordTextView;
    @BindView(R.id.activity_change_password_new)
    TextView newPasswordTextView;
    @BindView(R.id.activity_change_password_confirm)
    TextView confirmNewPasswordTextView;
    /**
     * This field hides BaseActivity's interactor, and its presenter also reports back to this
     * activity.
     */
    private BaseInteractor interactor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);
        // set custom font to action bar title
        setActivityTitle(getString(R.string.activity_change_password_title), "HelveticaNeue-Medium.otf");
        // init interactor
        interactor = new BaseInteractor(new BasePresenter(this));
    }

    @OnEditorAction(R.id.activity_change_password_confirm)
    boolean onEditorAction(int actionId) {
        // Only IME_ACTION_GO submits, but returning true consumes every action, so other keyboard
        // actions do nothing on this field.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            changePassword();
        }
        return true;
    }

    @OnClick(R.id.activity_change_password_change)
    public void changePassword() {
        final String newPassword = newPasswordTextView.getText().toString();
        final String confirmNewPassword = confirmNewPasswordTextView.getText().toString();
        // The comparison is exact: "abc" and "abc " count as a mismatch, while two empty fields
        // pass.
        if (!newPassword.equals(confirmNewPassword)) {
            showCenteredToast(getString(R.string.activity_change_password_mismatch));
        }
        else {
            final String currentPassword = currentPasswordTextView.getText().toString();
            showProgressDialog();
            interactor.changePassword(currentPassword, newPassword);
        }
    }

    @Override
    public void onSuccess(Object response) {
        // A successful change ends the session, so the user must sign in again.
        super.signOut();
    }
}
