/*
 * Lists blocked users and lets the user unblock them. initListView sets an empty adapter and a
 * loading footer, then asks BlockUserListInteractor to fetch; the presenter answers through
 * onFetchedBlockedUsers, which fills the list or shows the empty message. Tapping a row opens a
 * one-option dialog. Choosing it unblocks the user, and onUnblockedUser removes the row and
 * records the id. On back or home, the recorded ids go back to the caller as the activity result.
 */
package io.networkd.presentation.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.networkd.R;
import io.networkd.domain.interactors.BlockUserListInteractor;
import io.networkd.domain.models.Person;
import io.networkd.domain.models.PersonBasicInfo;
import io.networkd.presentation.activities.adapters.BlockUserAdapter;
import io.networkd.presentation.fragments.UserProfileFragment;
import io.networkd.presentation.listeners.BlockUsersListView;
import io.networkd.presentation.presenters.BlockUserListPresenter;
import io.networkd.presentation.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BlockUsersListActivity extends BaseActivity implements BlockUsersListView {


	@BindView(R.id.block_users_listview)
	ListView listView;
	@BindView(R.id.activity_block_useres_no_users)
	TextView noBlockedUsers;

	private View footerView;
	private BlockUserAdapter adapter;
	/**
	 * This field hides BaseActivity's interactor; the inherited one still serves BaseActivity
	 * methods such as signOut.
	 */
	private BlockUserListInteractor interactor;
	/**
	 * Ids unblocked during this visit, in the order they were unblocked.
	 */
	private List<String> unblockedUsers;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_users_list);
		ButterKnife.bind(this);

		interactor = new BlockUserListInteractor(new BlockUserListPresenter(this));
		/*** Init other values. */
		unblockedUsers = new ArrayList<>();
		/*** Init list view functionality. */
		initListView();
	}


	public void initListView() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		adapter = new BlockUserAdapter(this, new ArrayList<>()); // create.
		listView.setAdapter(adapter); // set.
		/*** Footer View (loading). */
		footerView = inflater.inflate(R.layout.loading_view, listView, false);
		listView.addFooterView(footerView);
		// The footer stays visible as a loading indicator until the fetch result arrives.
		footerView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is filled with PersonBasicInfo, which is a Person.
				showUnblockDialog(adapter.getItem(position), position);
			}
		});

		interactor.fetchBlockedUsers();
	}


	@Override
	public void onFetchedBlockedUsers(List<PersonBasicInfo> blockedUsers) {

		/*** Hide footer view. */
		footerView.setVisibility(View.GONE);
		/*** Change visibility. */
		if (blockedUsers.size() > 0) {
			// Rows are appended to whatever the adapter already holds.
			adapter.addAll(blockedUsers);
			Log.d("aapdl", "FBU count "+adapter.getCount());
			adapter.notifyDataSetChanged();
		} else {
			noBlockedUsers.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}


	private void showUnblockDialog(final Person person, final int pos) {

		// The dialog has one entry, so index 0 is the only choice acted on, and any other value is
		// ignored.
		final String[] types = new String[]{
				getResources().getString(R.string.activity_conversation_unblock_user) + " " + person.getDisplayName() };

		Utils.buildDialog(types, this, new Utils.OnDialogOptionSelectedListener() {
			@Override
			public void onOptionSelected(int selected) {
				switch (selected) {
					case 0:
						unblockUser(person.getId(), pos);
						break;
				}
			}
		});
	}

	@Override
	public void unblockUser(final String personId, final int pos) {

		showProgressDialog();
		interactor.unblockUser(personId, pos);
	}

	@Override
	public void onUnblockedUser(int pos) {

		dismissProgressDialog();
		// The id is read before deleteItem, because afterwards pos points at the next row. With
		// rows [A, B, C] and pos 1, B's id is recorded and the list becomes [A, C].
		unblockedUsers.add(adapter.getItem(pos).getId());
		adapter.deleteItem(pos);
		adapter.notifyDataSetChanged();

		showCenteredToast(getString(R.string.report_has_been_unblocked));
		// When the last row goes, the empty message replaces the list.
		if (adapter.getCount() == 0) {
			noBlockedUsers.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// When nothing was unblocked, no result is set, so the caller receives the default
		// RESULT_CANCELED.
		if (unblockedUsers.size() > 0) {
			/*** Build result list for caller. */
			String[] unblockedUsersArray = new String[unblockedUsers.size()];
			unblockedUsersArray = unblockedUsers.toArray(unblockedUsersArray);
			Intent intent = new Intent();
			intent.putExtra(UserProfileFragment.UNBLOCKED_USERS, unblockedUsersArray);
			// The result code must match what the caller checks.
			setResult(UserProfileFragment.USERS_WERE_UNBLOCKED, intent);
		}
		/*** Finish the activity. */
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()){
			case android.R.id.home:
				// The home button takes the same path, so the result is set however the user
				// leaves.
				onBackPressed();
				handled = true;
				break;
			default :
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
