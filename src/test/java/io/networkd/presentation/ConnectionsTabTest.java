/*
 * Drives the connections page of the tabs screen against the backend. setUp signs up Carl and Bob
 * with their own devices, then Ann, who sees both devices, and opens the tabs screen on the
 * connections page. shown waits until the list has the expected number of rows and then checks
 * their first names in order. text scrolls a row into view and reads one of its fields. The tests
 * cover kinds, opening a profile, requesting a chat, searching, dropping an older search answer,
 * keeping a new screen's pages separate, and reordering on the proximity service's results.
 */
package io.networkd.presentation;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.os.ResultReceiver;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.networkd.Backend;
import io.networkd.R;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.models.Connection;
import io.networkd.domain.models.Interest;
import io.networkd.domain.models.User;
import io.networkd.domain.models.WorkExperience;
import io.networkd.domain.singletons.PersonSingleton;
import io.networkd.presentation.activities.FullUserProfileActivity;
import io.networkd.presentation.activities.MessageListActivity;
import io.networkd.presentation.activities.TabsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsTabTest {

    /**
     * Reassigned when a test opens a second tabs screen.
     */
    private TabsActivity activity;
    private TabLayout kinds;
    private ListView list;

    /** Ann shares an interest with Carl (not for hire, a guide at Acme), and saw Carl, then Bob (for hire, no jobs). */
    @Before
    public void setUp() {
        Backend.start();
        // The nanoTime suffix gives each setUp its own device ids, so ids registered by an earlier
        // setUp are never reused.
        String tag = "-" + System.nanoTime();
        User carl = Backend.signUp("Carl", "Moss");
        carl.setForHire(false);
        carl.getInterests().add(new Interest("Hiking", true));
        carl.addWorkExperience(new WorkExperience("Guide", "Acme", "01/02/2015", null, true, "Madrid", ""));
        // Pushes the for-hire flag, interest and job to the backend, which lists connections from
        // its own copy.
        Backend.update(carl);
        Backend.registerDevice("push-carl" + tag, "carl" + tag);
        Backend.signUp("Bob", "Stone");
        Backend.registerDevice("push-bob" + tag, "bob" + tag);
        User ann = Backend.signUp("Ann", "Lee");
        ann.getInterests().add(new Interest("Hiking", true));
        Backend.update(ann);
        // Carl is seen first, then Bob; the lists that show both put Bob first.
        Ui.see(ann, "carl" + tag);
        Ui.see(ann, "bob" + tag);

        activity = Ui.tabs();
        Ui.selectTab((TabLayout) Ui.find(activity, R.id.tab_layout), 1);
        kinds = Ui.find(activity, R.id.connection_tab_layout);
        list = Ui.find(activity, R.id.section_all_connection_list);
    }

    private List<String> shown(String... expected) {
        // Waiting on the count alone lets a list that is still loading catch up before the order
        // is checked.
        Backend.waitFor(() -> Ui.rowCount(list) == expected.length);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < Ui.rowCount(list); i++) names.add(((Connection) list.getAdapter().getItem(i)).getPerson().getFirstName());
        assertEquals(Arrays.asList(expected), names);
        return names;
    }

    private String text(int position, int id) {
        list.setSelection(position);
        Ui.settle();
        // ListView children are only the rows on screen, so the child index is the position minus
        // the first visible one, e.g. position 1 with row 0 on top gives child 1.
        return ((TextView) Ui.find(list.getChildAt(position - list.getFirstVisiblePosition()), id)).getText().toString();
    }

    @Test
    public void listsEachKindOpensAProfileSearchesAndRequestsAChat() {
        // The kind shown first lists only Carl.
        shown("Carl");
        Ui.tap(Ui.find(list.getChildAt(0), R.id.connection_list_item_resume));
        ShadowActivity.IntentForResult profile = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FullUserProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
        // The mask keeps the low 16 bits, the code the requester chose; the upper bits can carry
        // the index of a requesting support fragment.
        assertEquals(7, profile.requestCode & 0xffff);
        assertEquals("Carl", PersonSingleton.getInstance().getPerson().getFirstName());
        // Cleared so the chat started later is the next activity read.
        shadowOf(activity).clearNextStartedActivities();
        Ui.selectTab(kinds, 3);
        shown("Bob", "Carl");
        // Row 1 is Carl; his job title and company show on it.
        assertEquals("Guide", text(1, R.id.adapter_connection_previous_experience));
        assertEquals("Acme", text(1, R.id.adapter_connection_company_default));
        Ui.selectTab(kinds, 2);
        // Kind 2 lists only Bob, who is for hire.
        shown("Bob");

        Ui.selectTab(kinds, 3);
        shown("Bob", "Carl");
        list.setSelection(1);
        Ui.settle();
        // The message icon on Carl's row opens the chat request dialog.
        Ui.tap(Ui.find(list.getChildAt(1 - list.getFirstVisiblePosition()), R.id.ic_go_to_messages));
        View dialog = Ui.dialog(activity, "alertFragment").getWindow().getDecorView();
        Ui.type((EditText) Ui.find(dialog, R.id.request_conversation_message), "Hi Carl");
        Ui.tap(Ui.find(dialog, R.id.request_conversation_contact));
        // The chat screen starts only after the request returns, so the test waits for it.
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertNotNull(chat.getStringExtra("layer-conversation-id"));
        Ui.selectTab(kinds, 1);
        // Once a chat with Carl is requested, kind 1 lists only Bob.
        shown("Bob");

        Ui.search(activity, R.id.connections_search).setQuery("stone", true);
        // A search leaves the selected kind unchanged.
        assertEquals(1, kinds.getSelectedTabPosition());
        shown("Bob");
        Ui.search(activity, R.id.connections_search).setQuery("nobody", true);
        // With no match, the empty view shows once the answer arrives.
        Backend.waitFor(() -> Ui.find(activity, R.id.activity_connections_no_connection).getVisibility() == View.VISIBLE);
        Ui.selectTab(kinds, 3);
        // Changing the kind lists both people again and hides the empty view.
        shown("Bob", "Carl");
        assertTrue(list.isShown());
        assertEquals(View.GONE, Ui.find(activity, R.id.activity_connections_no_connection).getVisibility());
        Ui.selectTab((TabLayout) Ui.find(activity, R.id.tab_layout), 3);
    }

    /** Of two searches sent in a row, the older one's answer is dropped, whenever it arrives. */
    @Test
    public void olderSearchAnswerLeavesTheNewerResultsShown() throws Exception {
        shown("Carl");
        SearchView search = Ui.search(activity, R.id.connections_search);
        search.setQuery("nobody", true);
        // The two queries are sent back to back, so the answer for "nobody" may arrive after the
        // one for "stone".
        search.setQuery("stone", true);
        shown("Bob");
        // A real wait gives a late answer time to arrive; settle then delivers it before the
        // checks.
        Thread.sleep(500);
        Ui.settle();
        assertTrue(list.isShown());
        assertEquals(View.GONE, Ui.find(activity, R.id.activity_connections_no_connection).getVisibility());
    }

    /** Each tabs screen has its own pages: a search left on an older screen does not empty a new screen's list. */
    @Test
    public void newTabsScreenListsConnectionsWhileAnOlderOneSearches() {
        shown("Carl");
        Ui.search(activity, R.id.connections_search).setQuery("stone", true);
        shown("Bob");

        // The older screen still holds the "stone" search while the new one loads its own list.
        activity = Ui.tabs();
        Ui.selectTab((TabLayout) Ui.find(activity, R.id.tab_layout), 1);
        list = Ui.find(activity, R.id.section_all_connection_list);
        shown("Carl");
    }

    /** The proximity service's result 1 or 2 moves the person to the top when the shown kind takes them. */
    @Test
    public void sightingFromTheServiceMovesThePersonUpInTheMatchingKind() {
        shown("Carl");
        Connection carl = (Connection) list.getAdapter().getItem(0);
        // Stores Carl as a local connection before the service's results name him; the null
        // callback is not used here.
        new BaseInteractor<>(null).addConnection(carl);
        // The receiver the tabs screen handed to the service when starting it.
        ResultReceiver service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getParcelableExtra("receiver");
        Bundle seen = new Bundle();
        seen.putString("user_id", carl.getPerson().getId());

        Ui.selectTab(kinds, 2);
        shown("Bob");
        // Kind 2 does not take Carl, so his result 1 leaves the list as it was.
        service.send(1, seen);
        Ui.settle();
        shown("Bob");
        Ui.selectTab(kinds, 3);
        shown("Bob", "Carl");
        service.send(2, seen);
        Ui.settle();
        // Result 2 moves Carl above Bob in the kind that lists both.
        shown("Carl", "Bob");
        // Bob now has the row that showed Carl; none of Carl's job stays on it.
        assertEquals("", text(1, R.id.adapter_connection_previous_experience));
        assertEquals("", text(1, R.id.adapter_connection_company_default));
    }
}
