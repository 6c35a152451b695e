/*
 * Drives FullUserProfileActivity under Robolectric as Bob looking at Ann's profile. setUp signs
 * Ann up, then signs Bob up and signs him into messaging through
 * MessageListActivityTest.signInMessaging. The test sets Ann in PersonSingleton before it builds
 * the activity with no extras, and the activity then shows her name. Outcomes are read through the
 * activity's shadow: the result code and intent it set, and the next activity it started.
 */
package io.networkd.presentation.activities;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.networkd.Backend;
import io.networkd.R;
import io.networkd.domain.models.User;
import io.networkd.domain.singletons.PersonSingleton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullUserProfileActivityTest {

    private User other;

    @Before
    public void setUp() {
        Backend.start();
        other = Backend.signUp("Ann", "Other");
        // Bob is signed up second and is the one signed into messaging, so he acts as the
        // requester in the test.
        MessageListActivityTest.signInMessaging(Backend.signUp("Bob", "Me"));
    }

    /** Another person's profile: an empty request is refused, a written one creates the conversation (result 5). */
    @Test
    public void requestsAConversation() {
        PersonSingleton.getInstance().setPerson(other);
        final FullUserProfileActivity activity = Robolectric.buildActivity(FullUserProfileActivity.class).setup().get();
        assertEquals("Ann Other", ((TextView) activity.findViewById(R.id.activity_full_profile_name)).getText().toString());

        activity.findViewById(R.id.activity_full_profile_request_conversation).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the message field still empty, Contact must only show the please_write_a_message
        // toast.
        dialog.findViewById(R.id.request_conversation_contact).performClick();
        assertEquals(activity.getString(R.string.please_write_a_message), ShadowToast.getTextOfLatestToast());

        ((TextView) dialog.findViewById(R.id.request_conversation_message)).setText("Hi Ann");
        dialog.findViewById(R.id.request_conversation_contact).performClick();
        // The request completes asynchronously, so the test waits for result code 5 before it
        // reads the result intent.
        Backend.waitFor(() -> shadowOf(activity).getResultCode() == 5);
        Intent result = shadowOf(activity).getResultIntent();
        // The result names Ann as the other user. The MessageListActivity it started carries the
        // same conversation id as the result.
        assertEquals(other.getId(), result.getStringExtra("layer-conversation-other-user"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(result.getStringExtra("layer-conversation-id"), opened.getStringExtra("layer-conversation-id"));

        // Asked again, the existing conversation opens at once and the inbox is told to reload.
        activity.findViewById(R.id.activity_full_profile_request_conversation).performClick();
        // Code 6 is read without waiting, so the second click must set it synchronously when the
        // conversation already exists.
        assertEquals(6, shadowOf(activity).getResultCode());
        assertEquals(result.getStringExtra("layer-conversation-id"),
                shadowOf(activity).getNextStartedActivity().getStringExtra("layer-conversation-id"));
    }
}
