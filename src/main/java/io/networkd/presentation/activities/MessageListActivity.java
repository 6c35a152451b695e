/*
 * Shows one messaging conversation, where the user can send text, accept a request and clear it.
 * The conversation is looked up only after the interactor has synchronized it. loadMessages then
 * rereads it, copies its messages into the list MessagesAdapter draws, and marks them read. It
 * runs again on every change event while the activity is resumed, after a send and after an
 * accept. A deleted or cleared conversation ends the screen with result 1. Request messages are
 * drawn by RequestConversationCellFactory, which is given this activity as its listener.
 */
package io.networkd.presentation.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calroto.atlas.messagetypes.AtlasCellFactory;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Identity;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import io.networkd.R;
import io.networkd.domain.interactors.MessageListInteractor;
import io.networkd.presentation.listeners.MessageListView;
import io.networkd.presentation.listeners.ResponseConversationListener;
import io.networkd.presentation.presenters.MessageListPresenter;
import io.networkd.presentation.utils.Utils;
import io.networkd.presentation.utils.layer.RequestConversationCellFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation (extra "layer-conversation-id"): its messages, sending, accepting a request and clearing.
 * For the inbox (request 3): result 1 with "DELETE_CONVERSATION_FIELD" once the conversation is gone, else 2 on
 * back with "LAST_MESSAGE" and "LAST_MESSAGE_DATE".
 */
public class MessageListActivity extends AtlasBaseActivity<String> implements MessageListView<String>,
		ResponseConversationListener {

	private String conversationId;
	private String myId;
	private Conversation conversation;
	/**
	 * Final and refilled in place, so the adapter always reads the same list object.
	 */
	private final List<Message> messages = new ArrayList<>();
	private BaseAdapter adapter;
	private TextView text;
	/**
	 * Raw, since its cell holder type is private to its package.
	 */
	private AtlasCellFactory requestCellFactory;
	/**
	 * Hides the BaseActivity interactor field.
	 */
	private MessageListInteractor interactor;

	/**
	 * Every change event reloads the whole conversation, whatever changed.
	 */
	private final LayerChangeEventListener changeListener = new LayerChangeEventListener() {
		@Override
		public void onChangeEvent(LayerChangeEvent event) {
			loadMessages();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		conversationId = getIntent().getStringExtra("layer-conversation-id");
		interactor = new MessageListInteractor(new MessageListPresenter<>(this));
		// Used to place the user's own messages and to find the other participant.
		myId = interactor.getUser().getId();
		requestCellFactory = new RequestConversationCellFactory(this);

		adapter = new MessagesAdapter();
		((ListView) findViewById(R.id.activity_message_list)).setAdapter(adapter);
		text = (TextView) findViewById(R.id.activity_message_list_text);
		// Nothing can be sent to a blocked person.
		if (getIntent().getBooleanExtra("layer-conversation-user-blocked", false)) {
			findViewById(R.id.activity_message_list_composer).setVisibility(View.GONE);
		}
		findViewById(R.id.activity_message_list_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		findViewById(R.id.activity_message_list_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog();
				// getOtherUserId reads the participants of the loaded conversation.
				interactor.clearConversation(getOtherUserId());
			}
		});
		// Shown once the conversation has synced.
		interactor.synchronizeConversation(conversationId);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The listener is active only between onResume and onPause.
		getLayerClient().registerEventListener(changeListener);
	}


	@Override
	protected void onPause() {
		getLayerClient().unregisterEventListener(changeListener);
		super.onPause();
	}


	@Override
	public void onBackPressed() {
		// With no loaded conversation or no last message, no result is set before finishing.
		Message last = conversation == null ? null : conversation.getLastMessage();
		if (last != null) {
			Intent data = new Intent();
			data.putExtra("LAST_MESSAGE", interactor.getAtlasHandler().getMessageString(last));
			// The date is sent as epoch milliseconds.
			data.putExtra("LAST_MESSAGE_DATE", last.getSentAt().getTime());
			setResult(2, data);
		}
		finish();
	}


	private void loadMessages() {
		// Null until synchronization has finished; returning early leaves the list unchanged.
		conversation = interactor.getAtlasHandler().getConversation(conversationId);
		if (conversation == null) {
			return;
		}
		// A conversation deleted elsewhere ends this screen the same way clearing does.
		if (conversation.isDeleted()) {
			onDeletedConversation();
			return;
		}
		messages.clear();
		messages.addAll(getLayerClient().getMessages(conversation));
		// Each reload marks everything read, including messages that arrive while the screen is
		// open.
		conversation.markAllMessagesAsRead();
		adapter.notifyDataSetChanged();
	}


	private void sendMessage() {
		String message = text.getText().toString();
		// Empty text, or a conversation that has not synced yet, sends nothing.
		if (conversation == null || message.isEmpty()) {
			return;
		}
		// The text is encoded with the platform default charset by getBytes().
		conversation.send(getLayerClient().newMessage(new MessagePart("text/plain", message.getBytes())));
		text.setText("");
		// Reloads at once so the sent message shows without waiting for a change event.
		loadMessages();
	}


	/**
	 * Returns the first participant whose id differs from myId, or null if every participant is
	 * the user.
	 */
	private String getOtherUserId() {
		for (Identity identity : conversation.getParticipants()) {
			if (!identity.getUserId().equals(myId)) {
				return identity.getUserId();
			}
		}
		return null;
	}

	//region MessageListView

	@Override
	public void onSynchronizationSuccess(int type, String id) {
		// Both arguments are ignored; the conversation is read by the id from the intent.
		loadMessages();
	}

	@Override
	public void onAcceptConversationResponse(String messageId) {
		dismissProgressDialog();
		// The messageId is ignored; the reload shows the request as changed.
		loadMessages();
	}

	@Override
	public void onAcceptConversationError(String errorMsg) {
		onError(errorMsg);
	}

	@Override
	public void onClearConversation() {
		dismissProgressDialog();
		onDeletedConversation();
	}

	//endregion

	//region ResponseConversationListener

	@Override
	public void onDeletedConversation() {
		Intent data = new Intent();
		data.putExtra("DELETE_CONVERSATION_FIELD", conversationId);
		// Result 1 carries the conversation id for the inbox.
		setResult(1, data);
		finish();
	}

	@Override
	public Typeface getTypeFace(String fontName) {
		return Utils.getFontType(this, fontName);
	}

	/**
	 * Accept of a conversation request, by its receiver; the sender is the other user.
	 */
	@Override
	public void updateConversationStatus(Message message) {
		showProgressDialog();
		// Sends the sender's id, the message id as a string and the conversation id.
		interactor.acceptConversation(message.getSender().getUserId(), message.getId().toString(), conversationId);
	}

	//endregion

	/**
	 * Request messages through the request cell factory, the others as text; own messages on the right.
	 */
	private class MessagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Message getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, so they shift whenever the list is reloaded.
			return position;
		}

		@Override
		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent) {
			Message message = messages.get(position);
			Identity sender = message.getSender();
			// A message with no sender counts as not the user's own.
			boolean isMe = sender != null && sender.getUserId().equals(myId);
			if (requestCellFactory.isType(message)) {
				// A new FrameLayout is made for each request cell; convertView is not reused here.
				FrameLayout cell = new FrameLayout(MessageListActivity.this);
				requestCellFactory.bindCellHolder(requestCellFactory.createCellHolder(cell, isMe, getLayoutInflater()),
						requestCellFactory.getParsedContent(getLayerClient(), message), message, null);
				return cell;
			}
			// android.R.layout.simple_list_item_1 is a single TextView, so the cast holds.
			TextView view = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
			view.setText(interactor.getAtlasHandler().getMessageString(message));
			// The user's own messages align to the end, the others to the start.
			view.setGravity(isMe ? Gravity.END : Gravity.START);
			return view;
		}
	}
}
