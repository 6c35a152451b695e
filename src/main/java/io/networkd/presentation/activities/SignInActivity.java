/*
 * Signs a user in from two text fields. Once the interactor's presenter reports success, it stores
 * the user, registers the device's push id with the server together with the proximity platform's
 * id, and starts messaging authentication. onAuthenticated then sends the user either to the tabs
 * or to the intro screen.
 */
package io.networkd.presentation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brivovan.sdk.proximity.NAPlatform;
import com.onesignal.OneSignal;

import io.networkd.R;
import io.networkd.domain.interactors.SignInInteractor;
import io.networkd.domain.models.User;
import io.networkd.presentation.listeners.SignInView;
import io.networkd.presentation.presenters.SignInPresenter;

/**
 * Signs a user in with email and password, registers this device for push and proximity, then
 * authenticates messaging.
 */
public class SignInActivity extends AtlasActivity<User> implements SignInView<User> {

	private SignInInteractor<User> signInInteractor;
	private EditText email;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		signInInteractor = new SignInInteractor<>(new SignInPresenter<>(this));
		email = (EditText) findViewById(R.id.sign_in_email);
		password = (EditText) findViewById(R.id.sign_in_password);
		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any result other than -1 from validateEmpty is taken as an empty field, so no
				// request is sent and a toast asks for both values.
				if (signInInteractor.validateEmpty(email, password) != -1) {
					showCenteredToast(getString(R.string.email_password_required));
					return;
				}
				showProgressDialog();
				signInInteractor.signIn(email.getText().toString(), password.getText().toString());
			}
		});
		findViewById(R.id.sign_in_forgot_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SignInActivity.this, PasswordRecoveryActivity.class));
			}
		});
		findViewById(R.id.sign_in_create_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SignInActivity.this, CreateAccountActivity.class));
			}
		});
	}

	@Override
	public void onSuccess(User user) {
		signInInteractor.setUser(user);
		// The push ids arrive in a later callback, so savePushId and the server registration can
		// run after layerAuthentication has already started.
		OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
			@Override
			public void idsAvailable(String userId, String registrationId) {
				signInInteractor.savePushId(userId);
				signInInteractor.registerPushDeviceOnServer(userId, NAPlatform.get(SignInActivity.this).getBrivoVanId());
			}
		});
		layerAuthentication(user);
	}

	@Override
	public void onAuthenticated() {
		// Users for whom userHasBasicInfo is false see the intro screen first; all others go
		// straight to the tabs.
		goToActivity(userHasBasicInfo() ? TabsActivity.class : IntroActivity.class);
	}
}
