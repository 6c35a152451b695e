/*
 * Serves as the launcher: a ViewPager shows one welcome fragment per NetworkdFragment.Type in
 * declaration order, with buttons leading to SignInActivity and CreateAccountActivity. When a
 * stored user exists, it shows progress and authenticates with messaging. onAuthenticated then
 * opens TabsActivity if the user has basic info, else IntroActivity.
 */
package io.networkd.presentation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import io.networkd.R;
import io.networkd.domain.models.User;
import io.networkd.presentation.fragments.NetworkdFragment;

/**
 * The launcher: the welcome pages and the ways on to sign in and to create an account. A stored user
 * goes straight on once messaging has authenticated it.
 */
public class NetworkdActivity extends AtlasActivity<User> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_networkd);
		ViewPager pager = (ViewPager) findViewById(R.id.networkd_pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// The page index is the enum ordinal; getCount equals the number of types, so the
				// index is always in range.
				return NetworkdFragment.newInstance(NetworkdFragment.Type.values()[position]);
			}

			@Override
			public int getCount() {
				return NetworkdFragment.Type.values().length;
			}
		});
		findViewById(R.id.networkd_sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NetworkdActivity.this, SignInActivity.class));
			}
		});
		findViewById(R.id.networkd_create_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NetworkdActivity.this, CreateAccountActivity.class));
			}
		});
		// With no stored user the launcher simply stays on its welcome pages.
		User user = interactor.getUser();
		if (user != null) {
			showProgressDialog();
			layerAuthentication(user);
		}
	}

	@Override
	public void onAuthenticated() {
		goToActivity(userHasBasicInfo() ? TabsActivity.class : IntroActivity.class);
	}
}
