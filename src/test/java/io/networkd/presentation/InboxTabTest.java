/*
 * Checks the inbox tab (tab index 2) for a user, Ann, who has two conversation requests, Bob's and
 * then Carl's. setUp fixes the state every test shares: newest request first, so Carl sits at row
 * 0 and Bob at row 1, each holding one unread message. Tests read rows through the adapter's items
 * and read views only where the shown text or visibility matters. Each test drives one path: the
 * options dialog, pull to refresh, live messages and requests, search, or a result from the
 * message screen.
 */
package io.networkd.presentation;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calroto.sdk.LayerStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import io.networkd.Backend;
import io.networkd.R;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.interactors.ConnectionsInteractor;
import io.networkd.domain.interactors.ConversationsInteractor;
import io.networkd.domain.models.NetworkdConversation;
import io.networkd.domain.models.User;
import io.networkd.presentation.activities.MessageListActivity;
import io.networkd.presentation.activities.TabsActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxTabTest {

    private TabsActivity activity;
    /**
     * The list of Ann's conversations on the inbox tab; its adapter items are NetworkdConversation
     * objects.
     */
    private ListView list;
    private User ann;

    /** Bob, then Carl, asked Ann for a conversation; Ann opens her inbox. */
    @Before
    public void setUp() {
        Backend.start();
        ann = Backend.signUp("Ann", "Lee");
        for (String name : new String[]{"Bob", "Carl"}) {
            Backend.signUp(name, "Moss");
            Backend.Recorder<BaseInteractor.Callback> asked = new Backend.Recorder<>(BaseInteractor.Callback.class);
            // Each request is awaited before the next is sent, so Carl's is always the later one.
            // That order is what puts Carl at row 0 and Bob at row 1 in every test.
            new ConnectionsInteractor<>(null).requestConversation(ann.getId(), "Hi from " + name, asked.callback);
            asked.await("onSuccess");
        }
        Ui.become(ann);
        activity = Ui.tabs();
        Ui.selectTab((TabLayout) Ui.find(activity, R.id.tab_layout), 2);
        list = Ui.find(activity, R.id.section_all_conversation_list);
        Ui.rows(list, 2);
    }

    private String shownMessage(int position) {
        // getChildAt counts visible children, so position works as an adapter index only while row
        // 0 is the first visible row.
        Ui.settle();
        return ((TextView) Ui.find(list.getChildAt(position), R.id.adapter_conversation_message)).getText().toString();
    }

    private NetworkdConversation row(int position) {
        // Reads the adapter's data, not a view, so it reflects a change even before the rows are
        // redrawn.
        return (NetworkdConversation) list.getAdapter().getItem(position);
    }

    /** Pulls the list down and waits until fresh rows replace the old ones. */
    private void refresh() {
        // Compares object identity, not content, so any reload that builds new conversation
        // objects ends the wait. The null check covers the moment while the list is being
        // refilled.
        NetworkdConversation old = row(1);
        Ui.pull((View) list.getParent());
        Backend.waitFor(() -> row(1) != null && row(1) != old);
    }

    private String option(int item) {
        // Reads the item label from the most recent alert dialog, so it must follow the step that
        // opened that dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[item].toString();
    }

    @Test
    public void listsWithUnreadBadgeReportsBlocksUnblocksAndClears() {
        TabLayout tabs = Ui.find(activity, R.id.tab_layout);
        TextView badge = Ui.find(tabs.getTabAt(2).getCustomView(), R.id.tab_counter);
        // Each of the two requests adds one unread message, which gives a count of 2.
        Backend.waitFor(() -> "2".equals(badge.getText().toString()));
        assertEquals("Carl Moss", row(0).getOtherUser().getFullName());
        assertEquals("Bob Moss", row(1).getOtherUser().getFullName());
        assertEquals(1, row(1).getUnreadMessages());
        Backend.Recorder<ConversationsInteractor.Callback> page2 = new Backend.Recorder<>(ConversationsInteractor.Callback.class);
        // The call with arguments 1 and 10 must give back only the conversation listed at row 1,
        // so this paging agrees with the order in the adapter.
        new ConversationsInteractor(page2.callback).fetchConversations(1, 10);
        List<?> rest = (List<?>) page2.await("onFetchConversations")[0];
        assertEquals(1, rest.size());
        assertEquals(row(1).getId(), ((NetworkdConversation) rest.get(0)).getId());

        Ui.longPick(list, 1);
        Ui.choose(0);
        Backend.awaitToast(activity.getString(R.string.report_has_been_sended));

        Ui.longPick(list, 1);
        // Option 1 reads "block" while Bob is unblocked and "unblock" once he is blocked (see the
        // second check below).
        assertEquals(activity.getString(R.string.activity_conversation_block_user), option(1));
        Ui.choose(1);
        Backend.awaitToast(activity.getString(R.string.report_has_been_blocked));
        assertTrue(row(1).isBlock());
        Ui.longPick(list, 1);
        assertEquals(activity.getString(R.string.activity_conversation_unblock_user), option(1));
        Ui.choose(1);
        Backend.awaitToast(activity.getString(R.string.report_has_been_unblocked));
        assertFalse(row(1).isBlock());

        // Carl's id is kept before the delete, because row 0 then holds Bob.
        String carls = row(0).getId();
        Ui.longPick(list, 0);
        Ui.choose(2);
        Backend.waitFor(() -> Ui.rowCount(list) == 1);
        // Deletion is checked on the local conversation as well, not only by the row vanishing.
        assertTrue(new BaseInteractor<>(null).getAtlasHandler().getConversation(carls).isDeleted());
        assertEquals("Bob Moss", row(0).getOtherUser().getFullName());
    }

    /** Blocking and then unblocking Bob from the inbox each still hold after a pull to refresh. */
    @Test
    public void blockAndUnblockHoldAfterARefresh() {
        Ui.longPick(list, 1);
        Ui.choose(1);
        Backend.awaitToast(activity.getString(R.string.report_has_been_blocked));
        refresh();
        // Waits rather than asserts, because the block flag may reach the refreshed rows later
        // than the rows do.
        Backend.waitFor(() -> row(1).isBlock());
        Ui.longPick(list, 1);
        Ui.choose(1);
        Backend.awaitToast(activity.getString(R.string.report_has_been_unblocked));
        refresh();
        assertFalse(row(1).isBlock());
    }

    /** Bob writes while Ann's block of him is on its way: his row, now on top, is the one flagged. */
    @Test
    public void aBlockFlagsItsConversationAfterItsRowMoved() {
        String bobs = row(1).getId();
        Ui.longPick(list, 1);
        // Bob's message arrives while the options dialog is open. It moves his row to the top
        // before option 1 is chosen, so the block must follow his conversation and not the index 1
        // that was long-pressed.
        LayerStore.sendMessage(bobs, row(1).getOtherUser().getId(), "text/plain", "Still there?".getBytes());
        Ui.choose(1);
        Backend.awaitToast(activity.getString(R.string.report_has_been_blocked));
        assertEquals(bobs, row(0).getId());
        assertTrue(row(0).isBlock());
        // Carl, who now sits at the pressed index, must stay unblocked.
        assertFalse(row(1).isBlock());
        // the blocked list fetched after the block arrives before the test ends
        refresh();
        Backend.waitFor(() -> row(0).isBlock());
    }

    @Test
    public void tappingTheLoadingFooterOpensNothing() {
        // Index 2 is one past the two conversations.
        Ui.pick(list, 2);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(2, Ui.rowCount(list));
    }

    @Test
    public void aConversationDeletedElsewhereIsDroppedWhenTapped() {
        String carls = row(0).getId();
        LayerStore.deleteConversation(carls);
        // The tap must happen only after the local handler sees the deletion, or the
        // deleted_conversation toast would not apply.
        Backend.waitFor(() -> new BaseInteractor<>(null).getAtlasHandler().getConversation(carls).isDeleted());
        Ui.pick(list, 0);
        assertEquals(activity.getString(R.string.deleted_conversation), Ui.toast());
        assertEquals(1, Ui.rowCount(list));
        assertEquals("Bob Moss", row(0).getOtherUser().getFullName());
        // Checks the redrawn view at child 0 as well, so a stale view bound to Carl would fail.
        assertEquals("Bob Moss", ((TextView) Ui.find(list.getChildAt(0), R.id.adapter_conversation_user_name)).getText().toString());
    }

    /** A message in Bob's accepted conversation moves his row up with its text and the badge; a new request adds a row. */
    @Test
    public void liveMessagesUpdateTheRowAndBadgeAndNewRequestsAddARow() {
        TextView badge = Ui.find(((TabLayout) Ui.find(activity, R.id.tab_layout)).getTabAt(2).getCustomView(), R.id.tab_counter);
        Backend.waitFor(() -> "2".equals(badge.getText().toString()));
        String bobs = row(1).getId();
        // Bob's request is marked accepted before he writes, and only then does the message change
        // his row and the badge.
        LayerStore.setMetadata(bobs, "conversation_accepted", "true");
        LayerStore.sendMessage(bobs, row(1).getOtherUser().getId(), "text/plain", "Are you there?".getBytes());
        Backend.waitFor(() -> "Are you there?".equals(row(0).getMessage()));
        assertEquals(bobs, row(0).getId());
        // His original request and the new message make 2 unread, and the tab badge goes from 2 to
        // 3.
        assertEquals(2, row(0).getUnreadMessages());
        assertEquals("Are you there?", shownMessage(0));
        Backend.waitFor(() -> "3".equals(badge.getText().toString()));

        LayerStore.putIdentity("dan", "Dan Moss", null);
        // A conversation of type text/permission_request from a new identity counts as a new
        // request. It adds a third row at the top and raises the badge to 4.
        LayerStore.createConversation(new String[]{ann.getId()}, null, "dan", "text/permission_request", "Hi".getBytes());
        Backend.waitFor(() -> Ui.rowCount(list) == 3);
        assertEquals("Dan Moss", row(0).getOtherUser().getFullName());
        Backend.waitFor(() -> "4".equals(badge.getText().toString()));
    }

    /**
     * Search filters by name; tapping a row opens its messages for request 3, result 2 updates that
     * conversation's row even after a reply moved it up meanwhile, result 1 removes a row.
     */
    @Test
    public void searchesByNameOpensARowAndTakesBackItsResults() {
        String bobs = row(1).getId();
        SearchView search = Ui.search(activity, R.id.conversations_search);
        // The lowercase query "bob" matches "Bob Moss", so the name filter ignores case.
        search.setQuery("bob", true);
        Backend.waitFor(() -> Ui.rowCount(list) == 1);
        assertEquals(bobs, row(0).getId());
        // Clearing the query and collapsing the search view together bring both rows back.
        search.setQuery("", false);
        search.setIconified(true);
        Backend.waitFor(() -> Ui.rowCount(list) == 2);

        Ui.pick(list, 1);
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MessageListActivity.class.getName(), open.intent.getComponent().getClassName());
        // FragmentActivity packs the fragment's index into the upper 16 bits of the request code,
        // so only the low 16 bits hold the 3 that was asked for. For example, 0x10003 & 0xffff
        // gives 3.
        assertEquals(3, open.requestCode & 0xffff);
        assertEquals(bobs, open.intent.getStringExtra("layer-conversation-id"));
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(open.intent.getBooleanExtra("layer-conversation-user-blocked", true));
        String carlsMessage = row(0).getMessage();
        LayerStore.setMetadata(bobs, "conversation_accepted", "true");
        // Bob's reply moves his row from 1 to 0 before the result comes back. Result code 2 must
        // therefore update Bob's conversation wherever it now sits, and leave Carl's message as it
        // was.
        LayerStore.sendMessage(bobs, row(1).getOtherUser().getId(), "text/plain", "Tuesday works!".getBytes());
        Backend.waitFor(() -> bobs.equals(row(0).getId()));
        // 86400000 ms is one day, and forty days gives 3,456,000,000 ms. That is above
        // Integer.MAX_VALUE, so the L suffix keeps the product from overflowing.
        shadowOf(activity).receiveResult(open.intent, 2, new Intent().putExtra("LAST_MESSAGE", "See you").putExtra("LAST_MESSAGE_DATE", 86400000L * 40));
        assertEquals("See you", row(0).getMessage());
        assertEquals("See you", shownMessage(0));
        assertEquals(86400000L * 40, row(0).getLastSendAt().getTime());
        assertEquals(carlsMessage, row(1).getMessage());

        Ui.pick(list, 1);
        open = shadowOf(activity).getNextStartedActivityForResult();
        // After the move, row 1 holds Carl, so result 1 with his id must remove his row and leave
        // only Bob's.
        shadowOf(activity).receiveResult(open.intent, 1, new Intent().putExtra("DELETE_CONVERSATION_FIELD", row(1).getId()));
        Ui.settle();
        assertEquals(1, Ui.rowCount(list));
        assertEquals(bobs, row(0).getId());
    }

    /** Bob's request is read in its message screen: back in the inbox his row's unread badge is gone. */
    @Test
    public void readingARequestHidesItsRowsBadge() {
        String bobs = row(1).getId();
        // Before reading, Bob's row shows its unread-count view.
        View badge = Ui.find(list.getChildAt(1), R.id.adapter_conversation_messages);
        assertEquals(View.VISIBLE, badge.getVisibility());
        Ui.pick(list, 1);
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        // Marks Bob's messages read directly, as the message screen would, before its result comes
        // back.
        new BaseInteractor<>(null).getAtlasHandler().getConversation(bobs).markAllMessagesAsRead();
        // This result carries only a date and no LAST_MESSAGE, yet the row must still pick up the
        // read state.
        shadowOf(activity).receiveResult(open.intent, 2, new Intent().putExtra("LAST_MESSAGE_DATE", 86400000L * 40));
        Ui.settle();
        // The badge becomes INVISIBLE, not GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, Ui.find(list.getChildAt(1), R.id.adapter_conversation_messages).getVisibility());
    }
}
