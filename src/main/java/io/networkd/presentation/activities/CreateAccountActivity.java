package io.networkd.presentation.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import io.networkd.R;
import io.networkd.data.storage.remote.Network;
import io.networkd.data.storage.remote.models.Profile;
import io.networkd.domain.interactors.CreateAccountInteractor;
import io.networkd.domain.models.User;
import io.networkd.presentation.listeners.CreateAccountView;
import io.networkd.presentation.presenters.CreateAccountPresenter;
import io.networkd.presentation.utils.Utils;

/**
 * Creates an account with email and password, its avatar taken from Gravatar when the email has a
 * profile there; then messaging is authenticated and the intro asks for the rest.
 */
public class CreateAccountActivity extends AtlasActivity<User> implements CreateAccountView<User> {

	private CreateAccountInteractor<User> createAccountInteractor;
	private EditText email;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_account);
		createAccountInteractor = new CreateAccountInteractor<>(new CreateAccountPresenter<>(this));
		email = (EditText) findViewById(R.id.create_account_email);
		password = (EditText) findViewById(R.id.create_account_password);
		findViewById(R.id.create_account_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 means no field is empty; any other value gives the same message.
				if (createAccountInteractor.validateEmpty(email, password) != -1) {
					showCenteredToast(getString(R.string.email_password_required));
					return;
				}
				showProgressDialog();
				// The Gravatar lookup runs first; its answer, or its failure, leads to
				// createAccount.
				createAccountInteractor.requestProfile(email.getText().toString());
			}
		});
	}

	@Override
	public void onProfile(Profile profile) {
		// A Gravatar profile means the email has an avatar there, addressed by the same hash.
		String gravatar = profile == null ? null : Network.BASE_URL_GRAVATAR + "avatar/" + Utils.md5(email.getText().toString());
		// gravatar is null when no profile was found, and the email is read from the field again.
		createAccountInteractor.createAccount(email.getText().toString(), password.getText().toString(), gravatar);
	}

	@Override
	public void onProfileError() {
		// A failed lookup counts as no profile, so the account is still created, only without an
		// avatar.
		onProfile(null);
	}

	@Override
	public void onSuccess(User user) {
		// The user is stored before messaging authentication; onAuthenticated continues from
		// there.
		createAccountInteractor.setUser(user);
		layerAuthentication(user);
	}

	@Override
	public void onAuthenticated() {
		goToActivity(IntroActivity.class);
	}
}
