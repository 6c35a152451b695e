/*
 * Collects an email and asks the recovery interactor to reset that account's password. The
 * interactor reports back through a presenter that calls this screen's onSuccess, which swaps the
 * progress dialog for a confirmation dialog fragment.
 */
package io.networkd.presentation.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import io.networkd.R;
import io.networkd.domain.interactors.PasswordRecoveryInteractor;
import io.networkd.presentation.fragments.PasswordRecoveryFragment;
import io.networkd.presentation.listeners.PasswordRecoveryView;
import io.networkd.presentation.presenters.PasswordRecoveryPresenter;

/**
 * Asks the backend to mail a new password; the dialog that follows leads back to sign in.
 */
public class PasswordRecoveryActivity extends BaseActivity<String> implements PasswordRecoveryView<String> {

	private PasswordRecoveryInteractor<String> recoveryInteractor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_recovery);
		// The presenter is handed this activity as its view, so the result of resetPassword comes
		// back to onSuccess below.
		recoveryInteractor = new PasswordRecoveryInteractor<>(new PasswordRecoveryPresenter<>(this));
		final EditText email = (EditText) findViewById(R.id.password_recovery_email);
		findViewById(R.id.password_recovery_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before the request and dismissed in onSuccess; the email is
				// sent exactly as typed, without trimming.
				showProgressDialog();
				recoveryInteractor.resetPassword(email.getText().toString());
			}
		});
	}

	@Override
	public void onSuccess(String message) {
		dismissProgressDialog();
		new PasswordRecoveryFragment().show(getSupportFragmentManager(), "password_recovery");
	}
}
