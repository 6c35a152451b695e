package io.networkd.presentation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.networkd.R;
import io.networkd.presentation.fragments.UserProfileFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings: blocked users and the password.
 * The ids unblocked in the blocked-users screen go back to the profile tab with the same result code and extra.
 */
public class SettingsActivity extends BaseActivity<String> {

	/**
	 * Every id unblocked while this screen is open, over all visits to the blocked-users list.
	 */
	private final List<String> unblockedUsers = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setActivityTitle(getString(R.string.activity_settings_title), "HelveticaNeue-Medium.otf");

		findViewById(R.id.activity_settings_blocked_users).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request and result codes are the profile tab's own, so the result can be
				// passed on to it unchanged.
				startActivityForResult(new Intent(SettingsActivity.this, BlockUsersListActivity.class),
						UserProfileFragment.LIST_BLOCKED_USERS);
			}
		});
		findViewById(R.id.activity_settings_change_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, ChangePasswordActivity.class));
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as going back without unblocking anyone, leaves the last result
		// set here in place, so ids from earlier visits are still returned.
		if (requestCode == UserProfileFragment.LIST_BLOCKED_USERS && resultCode == UserProfileFragment.USERS_WERE_UNBLOCKED) {
			// The ids add up over visits: ["a"] and then ["b"] give ["a", "b"]. An id unblocked
			// twice appears twice.
			unblockedUsers.addAll(Arrays.asList(data.getStringArrayExtra(UserProfileFragment.UNBLOCKED_USERS)));
			Intent result = new Intent();
			// Each time, the full list replaces the result set before.
			result.putExtra(UserProfileFragment.UNBLOCKED_USERS, unblockedUsers.toArray(new String[unblockedUsers.size()]));
			setResult(UserProfileFragment.USERS_WERE_UNBLOCKED, result);
		}
	}
}
