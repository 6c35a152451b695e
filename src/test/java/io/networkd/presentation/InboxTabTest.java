package io.networkd.presentation;

import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calroto.sdk.LayerStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import io.networkd.Backend;
import io.networkd.R;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.interactors.ConnectionsInteractor;
import io.networkd.domain.models.NetworkdConversation;
import io.networkd.domain.models.User;
import io.networkd.presentation.activities.TabsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxTabTest {

    private TabsActivity activity;
    private ListView list;

    /** Bob, then Carl, asked Ann for a conversation; Ann opens her inbox. */
    @Before
    public void setUp() {
        Backend.start();
        User ann = Ui.signUp("Ann", "Lee");
        for (String name : new String[]{"Bob", "Carl"}) {
            Ui.signUp(name, "Moss");
            Backend.Recorder<BaseInteractor.Callback> asked = new Backend.Recorder<>(BaseInteractor.Callback.class);
            new ConnectionsInteractor<>(null).requestConversation(ann.getId(), "Hi from " + name, asked.callback);
            asked.await("onSuccess");
        }
        Ui.become(ann);
        activity = Ui.tabs();
        Ui.selectTab((TabLayout) Ui.find(activity, R.id.tab_layout), 2);
        list = Ui.find(activity, R.id.section_all_conversation_list);
        Ui.rows(list, 2);
    }

    private NetworkdConversation row(int position) {
        return (NetworkdConversation) list.getAdapter().getItem(position);
    }

    private String option(int item) {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[item].toString();
    }

    @Test
    public void listsWithUnreadBadgeReportsBlocksUnblocksAndClears() {
        TabLayout tabs = Ui.find(activity, R.id.tab_layout);
        TextView badge = Ui.find(tabs.getTabAt(2).getCustomView(), R.id.tab_counter);
        Backend.waitFor(() -> "2".equals(badge.getText().toString()));
        assertEquals("Carl Moss", row(0).getOtherUser().getFullName());
        assertEquals("Bob Moss", row(1).getOtherUser().getFullName());
        assertEquals(1, row(1).getUnreadMessages());

        Ui.longPick(list, 1);
        Ui.choose(0);
        Backend.waitFor(() -> activity.getString(R.string.report_has_been_sended).equals(Ui.toast()));

        Ui.longPick(list, 1);
        assertEquals(activity.getString(R.string.activity_conversation_block_user), option(1));
        Ui.choose(1);
        Backend.waitFor(() -> activity.getString(R.string.report_has_been_blocked).equals(Ui.toast()));
        assertTrue(row(1).isBlock());
        Ui.longPick(list, 1);
        assertEquals(activity.getString(R.string.activity_conversation_unblock_user), option(1));
        Ui.choose(1);
        Backend.waitFor(() -> activity.getString(R.string.report_has_been_unblocked).equals(Ui.toast()));
        assertFalse(row(1).isBlock());

        String carls = row(0).getId();
        Ui.longPick(list, 0);
        Ui.choose(2);
        Backend.waitFor(() -> Ui.rowCount(list) == 1);
        assertTrue(new BaseInteractor<>(null).getAtlasHandler().getConversation(carls).isDeleted());
        assertEquals("Bob Moss", row(0).getOtherUser().getFullName());
    }

    @Test
    public void aConversationDeletedElsewhereIsDroppedWhenTapped() {
        String carls = row(0).getId();
        LayerStore.deleteConversation(carls);
        Backend.waitFor(() -> new BaseInteractor<>(null).getAtlasHandler().getConversation(carls).isDeleted());
        Ui.pick(list, 0);
        assertEquals(activity.getString(R.string.deleted_conversation), Ui.toast());
        assertEquals(1, Ui.rowCount(list));
        assertEquals("Bob Moss", row(0).getOtherUser().getFullName());
        assertEquals("Bob Moss", ((TextView) Ui.find(list.getChildAt(0), R.id.adapter_conversation_user_name)).getText().toString());
    }
}
