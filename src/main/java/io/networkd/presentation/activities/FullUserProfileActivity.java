/*
 * Reads the person from PersonSingleton once in onCreate and fills in the avatar, texts, work and
 * study rows, and interest and skill chips. The request button either opens the existing
 * conversation with that person or shows RequestConversationFragment. The dialog reports back
 * through RequestConversationListener. A send then runs ConnectionsInteractor.requestConversation,
 * then synchronizeConversation, and ends in onSynchronizationSuccess, which sets result 5 and
 * opens the messages. The remaining ConnectionView callbacks are left empty because this screen
 * only uses synchronization.
 */
package io.networkd.presentation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.networkd.R;
import io.networkd.data.storage.remote.Models;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.interactors.ConnectionsInteractor;
import io.networkd.domain.models.Connection;
import io.networkd.domain.models.Interest;
import io.networkd.domain.models.Person;
import io.networkd.domain.models.Skill;
import io.networkd.domain.models.Study;
import io.networkd.domain.models.WorkExperience;
import io.networkd.domain.singletons.PersonSingleton;
import io.networkd.presentation.activities.adapters.StudyHistoryListItem;
import io.networkd.presentation.activities.adapters.WorkExperienceListItem;
import io.networkd.presentation.fragments.RequestConversationFragment;
import io.networkd.presentation.listeners.ConnectionView;
import io.networkd.presentation.listeners.RequestConversationListener;
import io.networkd.presentation.presenters.ConnectionsPresenter;
import io.networkd.presentation.utils.ImageUtils;

import java.util.List;

/**
 * Another person's profile (the person in PersonSingleton), read-only, from which a conversation is requested.
 * For the connections tab (request 7): result 5 with "layer-conversation-id" and "layer-conversation-other-user"
 * once a new conversation has synced, 6 when an existing conversation was opened from here.
 */
public class FullUserProfileActivity extends BaseActivity<String> implements RequestConversationListener,
		ConnectionView<String> {

	private Person person;
	private ConnectionsInteractor<String> connectionsInteractor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_user_profile);
		// The previous screen must have put a person in the singleton before this activity starts;
		// every view below reads it.
		person = PersonSingleton.getInstance().getPerson();
		connectionsInteractor = new ConnectionsInteractor<>(new ConnectionsPresenter<>(this));

		ImageView avatar = (ImageView) findViewById(R.id.activity_full_profile_avatar);
		// Without an avatar an empty path is given instead of null, and the profile display
		// options and loading listener come from ImageUtils.
		ImageUtils.getImageLoader(this).displayImage(person.getAvatar() != null ? person.getAvatar().getPath() : "",
				avatar, ImageUtils.getDefaultOptionsForProfile(), ImageUtils.getImageLoadingListener(avatar, true));
		((TextView) findViewById(R.id.activity_full_profile_name)).setText(person.getDisplayName());
		((TextView) findViewById(R.id.activity_full_profile_position)).setText(person.getPositionAndCompany());
		((TextView) findViewById(R.id.activity_full_profile_about)).setText(person.getAbout());

		// Rows without a presenter are read-only.
		ViewGroup workList = (ViewGroup) findViewById(R.id.activity_full_profile_work_experience);
		List<WorkExperience> workExperiences = person.getWorkExperiences();
		for (int i = 0; i < workExperiences.size(); i++) {
			// The index i is passed as the row position, so rows appear in list order.
			workList.addView(new WorkExperienceListItem<String>(this, workExperiences.get(i), null).getView(i));
		}
		ViewGroup studyList = (ViewGroup) findViewById(R.id.activity_full_profile_studies);
		List<Study> studies = person.getStudies();
		for (int i = 0; i < studies.size(); i++) {
			studyList.addView(new StudyHistoryListItem<String>(this, studies.get(i), null).getView(i));
		}
		ViewGroup interests = (ViewGroup) findViewById(R.id.activity_full_profile_interests);
		for (Interest interest : person.getInterests()) {
			// One chip per interest title; an empty list leaves the container empty.
			addChip(interests, interest.getTitle());
		}
		ViewGroup skills = (ViewGroup) findViewById(R.id.activity_full_profile_skills);
		for (Skill skill : person.getSkills()) {
			addChip(skills, skill.getTitle());
		}

		findViewById(R.id.activity_full_profile_request_conversation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestConversation();
			}
		});
	}


	private void addChip(ViewGroup container, String title) {
		// Inflated with the container as parent for its layout params, then attached by addView.
		TextView chip = (TextView) getLayoutInflater().inflate(R.layout.interest_list_item_version, container, false);
		chip.setText(title);
		container.addView(chip);
	}


	/**
	 * An existing conversation opens straight away; otherwise a dialog asks for the first message.
	 */
	private void requestConversation() {
		// The lookup takes the participants' ids, here just this person's; null means no
		// conversation exists yet.
		String conversationId = connectionsInteractor.getConversationId(new String[]{person.getId()});
		if (conversationId == null) {
			DialogFragment alertFragment = new RequestConversationFragment();
			Bundle args = new Bundle();
			args.putString("user_id", person.getId());
			// Origin 0: the dialog answers this activity.
			args.putInt("origen", 0);
			alertFragment.setArguments(args);
			alertFragment.show(getSupportFragmentManager(), "alertFragment");
		} else {
			// The conversation may change there, so the inbox reloads.
			setResult(6);
			toMessageList(conversationId);
		}
	}


	private void toMessageList(String conversationId) {
		Intent intent = new Intent(this, MessageListActivity.class);
		intent.putExtra("layer-conversation-id", conversationId);
		startActivity(intent);
	}

	//region RequestConversationListener

	@Override
	public void onInvalidRequestMessage() {
		showCenteredToast(getString(R.string.please_write_a_message));
	}

	@Override
	public void onRequestConversation(String userId, String message) {
		showProgressDialog();
		// On success the new conversation is synchronized, and the progress dialog stays up until
		// onSynchronizationSuccess.
		connectionsInteractor.requestConversation(userId, message, new BaseInteractor.Callback<String>() {
			@Override
			public void onSuccess(String conversationId) {
				connectionsInteractor.synchronizeConversation(conversationId);
			}

			@Override
			public void onError(String error) {
				// Qualified so it calls the activity's onError rather than this callback's own
				// onError(String), which would call itself.
				FullUserProfileActivity.this.onError(error);
			}

			@Override
			public void onError(List<Models.Error> errors) {
				onErrors(errors);
			}
		});
	}

	/**
	 * With the person this screen shows.
	 */
	@Override
	public void onRequestConversation(String message) {
		onRequestConversation(person.getId(), message);
	}

	@Override
	public void toFullProfile(Person person) {
		goToProfile(person);
	}

	@Override
	public FullUserProfileActivity getActivity() {
		return this;
	}

	//endregion

	//region ConnectionView: only the synchronization of a requested conversation is used here

	@Override
	public void onSynchronizationSuccess(String conversationId) {
		// Result 5 carries both ids. This activity stays open beneath the message list and returns
		// the result when it finishes.
		dismissProgressDialog();
		Intent data = new Intent();
		data.putExtra("layer-conversation-id", conversationId);
		data.putExtra("layer-conversation-other-user", person.getId());
		setResult(5, data);
		toMessageList(conversationId);
	}

	@Override
	public void onFetchConnections(String usersList, int currentLoad) {
	}

	@Override
	public void reset() {
	}

	@Override
	public void onSearchedConnections(List<Connection> connections, int currentLoad) {
	}

	@Override
	public void resetSearch() {
	}

	//endregion
}
