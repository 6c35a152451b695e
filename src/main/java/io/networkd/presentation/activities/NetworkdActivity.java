package io.networkd.presentation.activities;

import io.networkd.domain.models.User;

/**
 * The launcher: the welcome pages and the ways on to sign in and to create an account.
 * Filled by the issue "The launcher and the account screens; the README's start command".
 */
public class NetworkdActivity extends AtlasActivity<User> {

	@Override
	public void onAuthenticated() {
	}
}
