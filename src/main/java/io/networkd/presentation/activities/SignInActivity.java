package io.networkd.presentation.activities;

import io.networkd.domain.models.User;

/**
 * Signs a user in with email and password.
 * Filled by the issue "The launcher and the account screens; the README's start command".
 */
public class SignInActivity extends AtlasActivity<User> {

	@Override
	public void onAuthenticated() {
	}
}
