/*
 * Shows the signed-in user's conversations in a tab, loading them in pages of rows through
 * ConversationsInteractor, whose presenter calls back into the view methods here
 * (onFetchConversations, onFilteredConversations, onFetchBlockUsers, onSynchronizationSuccess).
 * Rows live in a ConversationAdapter: a tap opens MessageListActivity with request code 3 and its
 * result is written back into the row, while a long press offers report, block or unblock, and
 * clear, each run through its own interactor. Blocked users are kept in blockUsers and applied to
 * rows after each page and each block change. Live messaging events arrive through refreshList,
 * updateConversation and insertConversation. The fetch callbacks use adapter and footerView, which
 * initializeView creates.
 */
package io.networkd.presentation.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerConversationException;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Identity;
import com.calroto.sdk.messaging.Message;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.data.storage.remote.models.BlockUser;
import io.networkd.domain.interactors.BlockUserInteractor;
import io.networkd.domain.interactors.ConversationsInteractor;
import io.networkd.domain.interactors.ReportAbuseInteractor;
import io.networkd.domain.models.NetworkdConversation;
import io.networkd.domain.models.User;
import io.networkd.domain.singletons.PersonSingleton;
import io.networkd.domain.vendor.layer.AtlasHandler;
import io.networkd.domain.vendor.layer.AtlasManager;
import io.networkd.presentation.activities.MessageListActivity;
import io.networkd.presentation.activities.adapters.ConversationAdapter;
import io.networkd.presentation.listeners.BlockUserView;
import io.networkd.presentation.listeners.ConversationView;
import io.networkd.presentation.listeners.ReportAbuseView;
import io.networkd.presentation.listeners.TabActivityView;
import io.networkd.presentation.presenters.BlockUserPresenter;
import io.networkd.presentation.presenters.ConversationsPresenter;
import io.networkd.presentation.presenters.ReportAbusePresenter;
import io.networkd.presentation.utils.EndlessScrollListener;
import io.networkd.presentation.utils.ImageUtils;
import io.networkd.presentation.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Acts as the view for three presenters, as the adapter's row listener and as AtlasManager's sync
 * callback, all typed on lists of NetworkdConversation.
 */
public class ConversationsFragment extends TabFragment<List<NetworkdConversation>>
        implements ConversationView<List<NetworkdConversation>>,
        ReportAbuseView<List<NetworkdConversation>>,
        BlockUserView<List<NetworkdConversation>>,
        ConversationAdapter.ConversationViewHolderListener, AtlasManager.Callback {

    @BindView(R.id.section_all_conversation_list) ListView conversationListView;
    /**
     * Shown instead of the list only when a fetch returns nothing and the adapter is already
     * empty.
     */
    @BindView(R.id.activity_conversations_no_conversations_container)
    LinearLayout noConversationsContainer;
    /**
     * Pull-to-refresh wrapper; its refresh sets swiping so that the next fetch result replaces the
     * rows instead of appending to them.
     */
    @BindView(R.id.swipeContainer) SwipeRefreshLayout swipeContainer;

    /**
     * Kept from onCreateView so initializeView can inflate the loading footer.
     */
    private LayoutInflater inflater;
    private ConversationsInteractor interactor;
    private ReportAbuseInteractor reportAbuseInteractor;
    private BlockUserInteractor blockUserInteractor;
    /**
     * Loading row under the list, shown while a fetch runs and hidden by each fetch or filter
     * result.
     */
    private View footerView;
    private ConversationAdapter adapter;
    private boolean searching;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    private SearchManager searchManager;
    private String conversationQuery = null;
    /**
     * Host activity, set in onAttach only if it implements TabActivityView; while it is null, the
     * tab counter updates are skipped.
     */
    private TabActivityView tabActivityView;
    /**
     * True from a pull-to-refresh until the next onFetchConversations, which then clears the
     * adapter before adding the page.
     */
    private boolean swiping;
    /** Row last tapped or long-pressed. */
    private int index;
    /** Conversation opened from its row; onActivityResult finds that row again by this id. */
    private String openedConversationId;
    /** Conversation whose other user is being blocked or unblocked; onBlock finds its row by this id. */
    private String blockedConversationId;

    /**
     * Users blocked by the current user: refilled by onFetchBlockUsers, trimmed by
     * updatedBlokedUsers, and matched against rows by setBlockUsers.
     */
    List<BlockUser> blockUsers;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversations, container, false);
        this.inflater = inflater;
        ButterKnife.bind(this, view);
        this.interactor = new ConversationsInteractor(new ConversationsPresenter<>(this));
        // Created before fetchBlockUsers so that onFetchBlockUsers has a list to refill.
        this.blockUsers = new LinkedList<>();
        interactor.fetchBlockUsers();
        this.reportAbuseInteractor = new ReportAbuseInteractor(new ReportAbusePresenter(this));
        this.blockUserInteractor = new BlockUserInteractor(new BlockUserPresenter(this));
        // Needed for onCreateOptionsMenu to be called, which adds the search item.
        this.setHasOptionsMenu(true);
        onInflatedView(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hands this fragment to the host activity so it can route conversation events here.
        if (context instanceof TabActivityView) {
            this.tabActivityView = (TabActivityView) context;
            this.tabActivityView.setConversationView(this);
        }
    }

    /**
     * Runs when this tab is chosen. Once the sync is done, it loads the first page of 10 only if
     * the list is still empty. Before that, it registers under the key "ConversationsFragment" so
     * that onSuccessAtlasOperation loads the page later, and it shows the loading footer
     * meanwhile.
     */
    @Override
    public void onSelected() {
        Log.d("aapdl", "onSelected CF isAuthSync: " + AtlasManager.getInstance().isAuthSync());
        if(AtlasManager.getInstance().isAuthSync()){
            if (adapter != null && adapter.getCount() == 0)
                interactor.fetchConversations(0, 10);
        } else {
            AtlasManager.getInstance().registerSyncListener("ConversationsFragment", this);
            // Any exception here is swallowed, for example when footerView is still null because
            // initializeView has not run.
            try {
                noConversationsContainer.setVisibility(View.GONE);
                swipeContainer.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
            } catch (Exception e){
                /* EMPTY */
            }
        }

        // Refreshes the host's tab counter with the unread total from the messaging handler.
        if (tabActivityView != null) {
            int unreadMessages = interactor.getAtlasHandler().countUnreadMessages();
            tabActivityView.updateTabCounter(unreadMessages, 2);
        }
    }

    @Override
    public void onResume() {
        // Refreshes the counter on every resume, including the return from a conversation.
        super.onResume();
        if (tabActivityView != null) {
            int unreadMessages = interactor.getAtlasHandler().countUnreadMessages();
            tabActivityView.updateTabCounter(unreadMessages, 2);
        }
    }

    @Override
    public void onSuccessAtlasOperation(int type, String info) {
        // Ignores type and info and requests the first page of 10 without clearing the current
        // rows.
        interactor.fetchConversations(0, 10);
    }

    @Override
    public ImageLoader getImageLoader() {
        return ImageUtils.getImageLoader(getContext());
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SpannableStringBuilder getDefaultMessage(NetworkdConversation.User otherUser) {
        // Preview text built from the other user. If that user is the receiver, it is their full
        // name followed by the request text; otherwise it is the awaiting text built around their
        // name.
        String text;
        if (otherUser.isReceiver()) {
            text = otherUser.getFullName() + PersonSingleton.getRequestMessage();
        } else {
            text = PersonSingleton.getAwaitingMessage(otherUser.getFullName());
        }

        SpannableString sp = new SpannableString(text);
        // The span covers the whole text, from 0 to its length, so all of it is italic; with
        // exclusive-exclusive, text added at either end later is not styled.
        sp.setSpan(new StyleSpan(Typeface.ITALIC), 0 , sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new SpannableStringBuilder(sp, 0, sp.length());
    }

    @Override
    public void initializeView() {
        adapter = new ConversationAdapter(this, new ArrayList<NetworkdConversation>());
        conversationListView.setAdapter(adapter);
        // The footer is inflated with the list as parent, for its layout params, but not attached;
        // addFooterView then adds it as the list's last row.
        footerView = inflater.inflate(R.layout.loading_view, conversationListView, false);
        conversationListView.addFooterView(footerView);
        EndlessScrollListener endElementListener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int offset, int totalItemsCount) {
                // The limit grows with the count already loaded. For example, offset 11 and
                // totalItemsCount 10 give 4*10+11+1 = 52 rows requested, starting at offset 10.
                int limit = (totalItemsCount * 4) + offset + 1;
                footerView.setVisibility(View.VISIBLE);
                interactor.fetchConversations(offset-1, limit);
                return true;
            }
        };
        conversationListView.setOnScrollListener(endElementListener);
        // Requests the first page of 10 unless the scroll listener reports that a load is already
        // running.
        if (!endElementListener.isLoading()) {
            interactor.fetchConversations(0,10);
        }
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                NetworkdConversation item = adapter.getItem(i);
                // The loading footer has no conversation.
                if (item == null)
                    return;
                // Missing or deleted conversations show a toast and are dropped from the list; any
                // other conversation is opened.
                Conversation conversation = interactor.getAtlasHandler().getConversation(item.getId());
                if (conversation == null || conversation.isDeleted()){
                    showCenteredToast(getResources().getString(R.string.deleted_conversation));
                    adapter.removeConversation(item.getId());
                    adapter.notifyDataSetChanged();
                } else {
                    // index and openedConversationId are recorded so that onActivityResult can
                    // find and update this row.
                    ConversationsFragment.this.index = i;
                    openedConversationId = item.getId();
                    Intent intent = new Intent(getContext(), MessageListActivity.class);
                    intent.putExtra("layer-conversation-id", item.getId());
                    intent.putExtra("layer-conversation-user-blocked", item.isBlock());
                    // Request code 3 is the one onActivityResult handles.
                    startActivityForResult(intent, 3);
                }
            }
        });
        // Returns true to consume the long press, so the regular click does not also fire. The
        // footer row gives a null item and opens no dialog.
        conversationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                NetworkdConversation conversation = adapter.getItem(i);
                ConversationsFragment.this.index = i;
                if (conversation != null)
                    showDialogOptions(conversation, ConversationsFragment.this.index);
                return true;
            }
        });
        SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Makes onFetchConversations replace the list with the new first page instead of
                // appending it.
                swiping = true;
                interactor.fetchConversations(0, 10);
            }
        };
        swipeContainer.setOnRefreshListener(onRefreshListener);

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright);

        // Before the messaging sync completes, the empty-state view is hidden and the loading
        // footer is shown, so the list area shows progress rather than the no-conversations view.
        if (!AtlasManager.getInstance().isAuthSync()){
            noConversationsContainer.setVisibility(View.GONE);
            swipeContainer.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 means the conversation was deleted in the message screen. Result code 2
        // carries its latest message and date, which are written into the opened conversation's
        // row, found by its id since live updates may have moved it while the chat was open.
        if(requestCode == 3) {
            switch (resultCode) {
                case 1:
                    String conversationId = data.getStringExtra("DELETE_CONVERSATION_FIELD");
                    if (conversationId != null) {
                        removeConversationFromList(conversationId);
                    }
                    break;

                case 2:
                    String lastMessage = data.getStringExtra("LAST_MESSAGE");
                    // A missing date defaults to 0, which becomes a Date at the epoch.
                    long lastMessageDate = data.getLongExtra("LAST_MESSAGE_DATE", 0);
                    index = adapter.getConversationPosition(openedConversationId);
                    NetworkdConversation conversation = adapter.getItem(index);
                    if(conversation != null) {
                        // The unread count is read again from the messaging handler rather than
                        // taken from the result.
                        conversation.setUnreadMessages(interactor.getAtlasHandler().getConversation(conversation.getId()).getTotalUnreadMessageCount());
                        conversation.setMessage(lastMessage);
                        conversation.setLastSendAt(new Date(lastMessageDate));
                        adapter.updateItem(index, conversation);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Handles each fetched page. For a non-empty page, rows are first dropped after a
     * pull-to-refresh, then the page is appended and the block flags are reapplied. For an empty
     * page, the empty-state view appears only if the adapter holds nothing. In both cases the
     * spinner stops and swiping resets.
     */
    @Override
    public void onFetchConversations(List<NetworkdConversation> conversations) {
        footerView.setVisibility(View.GONE);
        if (conversations.size() > 0) {
            if (this.swiping) {
                adapter.clear();
            }
            adapter.addAll(conversations);
            // Runs after addAll so that rows on the new page also get their block flag.
            this.setBlockUsers();
            adapter.notifyDataSetChanged();
            noConversationsContainer.setVisibility(View.GONE);
            if (swipeContainer.getVisibility() == View.GONE){
                swipeContainer.setVisibility(View.VISIBLE);
            }
        } else if (adapter.getCount() == 0) {
            noConversationsContainer.setVisibility(View.VISIBLE);
        }
        this.swiping = false;
        swipeContainer.setRefreshing(false);
    }

    /**
     * Offers three options in a fixed order that the listener maps by index: 0 reports, 1 toggles
     * the block and 2 clears, so the labels and the cases must stay in step. The second label
     * reads block or unblock according to the row's current flag.
     */
    public void showDialogOptions(NetworkdConversation conversation, int position) {
        String blockOption = !conversation.isBlock() ?
                getResources().getString(R.string.activity_conversation_block_user) :
                getResources().getString(R.string.activity_conversation_unblock_user);

        String[] options = {
                getResources().getString(R.string.dialog_option_report),
                blockOption,
                getResources().getString(R.string.activity_conversation_clear_conversations)
        };
        Utils.buildDialog(options, getContext(), new Utils.OnDialogOptionSelectedListener() {
            @Override
            public void onOptionSelected(int option) {

                switch (option) {
                    case 0:
                        reportChat(conversation);
                        break;
                    case 1:
                        blockUser(conversation);
                        break;
                    case 2:
                        clearConversation(conversation, position);
                        break;
                }
            }
        });
    }

    /**
     * Sends one abuse report for each participant other than the current user, with the
     * conversation id as the reported object; onReport closes the progress dialog opened here.
     */
    private void reportChat(NetworkdConversation conversation) {
        getProgressDialog().show();
        User user = interactor.getUser();
        Conversation layerConversation = parseConversation(conversation);
        Set<Identity> participants = layerConversation.getParticipants();
        for (Identity identity : participants) {
            if (!identity.getUserId().equals(user.getId())) {
                reportAbuseInteractor.reportAbuse(
                        identity.getUserId(),
                        ReportAbuseInteractor.ReportType.OFFENSIVE_IN_CHAT,
                        conversation.getId(),
                        ReportAbuseInteractor.ReportTag.REPORTED_USER,
                        ReportAbuseInteractor.ReportTag.TYPE,
                        ReportAbuseInteractor.ReportTag.REPORTED_OBJECT_ID);
            }
        }
    }

    /**
     * For each participant other than the current user, it sends the opposite of the row's current
     * block flag. The conversation id is stored first so that onBlock can find the row when the
     * request returns.
     */
    private void blockUser(NetworkdConversation conversation) {
        getProgressDialog().show();
        User user = interactor.getUser();
        Conversation layerConversation = parseConversation(conversation);
        Set<Identity> participants = layerConversation.getParticipants();
        blockedConversationId = conversation.getId();
        for (Identity identity : participants) {
            if (!identity.getUserId().equals(user.getId())) {
                getProgressDialog().show();
                blockUserInteractor.blockUser(identity.getUserId(),!conversation.isBlock());
            }
        }
    }

    /**
     * Deletes the conversation for all participants through the messaging client, then asks the
     * interactor to synchronize it; the row is removed later, in onSynchronizationSuccess.
     */
    private void clearConversation(NetworkdConversation conversation, int position) {
        Conversation layerConversation = parseConversation(conversation);
        layerConversation.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
        this.interactor.synchronizeConversation(conversation.getId());
    }

    @Override
    public void onSynchronizationSuccess(String conversationId) {
        removeConversationFromList(conversationId);
    }

    public void removeConversationFromList(String conversationId) {
        // A position of -1 means the id is not in the adapter, and then nothing changes, so
        // removing an id that is already gone is harmless.
        int position = adapter.getConversationPosition(conversationId);
        if (position != -1) {
            adapter.deleteItem(position);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Parses the stored id as a Uri and asks the messaging client for that conversation. If the
     * lookup throws LayerConversationException, the conversation carried by the exception is used
     * instead.
     */
    private Conversation parseConversation(NetworkdConversation conversation) {

        Uri convUri = Uri.parse(conversation.getId());
        Conversation conv;

        try {
            conv = AtlasManager.getLayerClient().getConversation(convUri);
        } catch (LayerConversationException e) {
            conv = e.getConversation();
        }

        return conv;
    }

    @Override
    public void onReport() {
        // Closes the dialog opened by reportChat and confirms the report with a toast.
        getProgressDialog().dismiss();
        showCenteredToast(getResources().getString(R.string.report_has_been_sended));
    }

    @Override
    public void onBlock(String message) {
        getProgressDialog().dismiss();
        // Toggles the conversation's row, found by its id since live updates may have moved it
        // while the request ran. The message is chosen from the new value: true gives the
        // blocked text and false gives the unblocked text. blockUsers follows, so later pages and
        // refreshes flag the row the same way.
        index = adapter.getConversationPosition(blockedConversationId);
        adapter.getItem(index).setBlock(!adapter.getItem(index).isBlock());
        if(adapter.getItem(index).isBlock()){
            showCenteredToast(getResources().getString(R.string.report_has_been_blocked));
            // Fetches the blocked users again so that blockUsers gains the newly blocked one.
            interactor.fetchBlockUsers();
        } else {
            showCenteredToast(getResources().getString(R.string.report_has_been_unblocked));
            // Unblocking removes the other user's id locally instead of fetching the list again.
            updatedBlokedUsers(new String[]{adapter.getItem(index).getOtherUser().getId()});
        }
    }

    @Override
    public void onFetchBlockUsers(List<BlockUser> blockUsers) {
        // The list's contents are replaced while the list object stays the same, so other
        // references to blockUsers stay valid.
        this.blockUsers.clear();
        this.blockUsers.addAll(blockUsers);
        this.setBlockUsers();
    }

    /**
     * For every pair of blocked user and row, it resolves the row's conversation and checks the
     * participants other than the current user; a match sets the row's flag to true. Flags are
     * never set to false here, so unblocked rows are handled through updatedBlokedUsers. Each pair
     * costs one conversation lookup.
     */
    private void setBlockUsers() {
        Log.d("networkd", "setBlockUsers blockeds: " + blockUsers.size() + " count " + adapter.getCount());
        User user = interactor.getUser();
        for (BlockUser blockUser: blockUsers) {
            for (int i=0 ; i<adapter.getCount(); i++){
                NetworkdConversation item = adapter.getItem(i);
                Conversation convLayer = parseConversation(item);
                Set<Identity> participants = convLayer.getParticipants();
                for (Identity identity : participants) {
                    if (!identity.getUserId().equals(user.getId())) {
                        if (identity.getUserId().equals(blockUser.getUserId())) {
                            Log.d("networkd","Blocked "+identity.getUserId());
                            adapter.getItem(i).setBlock(true);
                            // Leaves only the participant loop; the row loop goes on with the next
                            // row.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the whole list only when the adapter and the interactor disagree. For example,
     * position -1 with a conversation id found for otherUserId reloads, and so does position 3
     * with none found; position -1 with none found, or a row with a conversation found, changes
     * nothing.
     */
    @Override
    public void refreshList(int action, String conversationId, String otherUserId) {
        int position = adapter.getConversationPosition(conversationId);
        String[] participants = {otherUserId};
        String returnedConversation = interactor.getConversationId(participants);
        if (position == -1) {
            if (returnedConversation != null) {
                refreshList();
            }
        } else {
            if(returnedConversation == null) {
                refreshList();
            }
        }
    }

    @Override
    public void refreshList() {
        // Empties the adapter, shows the footer and requests the first page of 10 again.
        adapter.clear();
        adapter.notifyDataSetChanged();
        footerView.setVisibility(View.VISIBLE);
        interactor.fetchConversations(0, 10);
    }

    @Override
    public void updateConversation(String conversationId) {
        // Copies the latest message's date and text and the unread count into the row with this
        // id; a conversation with no last message gets a null date.
        Conversation conversation = interactor.getAtlasHandler().getConversation(conversationId);
        Message lastMessage = conversation.getLastMessage();
        String messageText = interactor.getAtlasHandler().getMessageString(lastMessage);
        adapter.updateConversationById(conversationId, lastMessage == null ? null : lastMessage.getSentAt(), messageText, conversation.getTotalUnreadMessageCount());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void insertConversation(String conversationId) {
        // Builds a row from the handler's conversation, filling the other user with the current
        // user's id as context, and adds the last message text, date and unread count.
        AtlasHandler atlasHandler = interactor.getAtlasHandler();
        Conversation conversation = atlasHandler.getConversation(conversationId);
        NetworkdConversation newConversation = new NetworkdConversation();
        newConversation.setId(conversationId);
        NetworkdConversation.User user = newConversation.generateUser();
        atlasHandler.fillNetworkdUser(user, conversation, interactor.getUser().getId());
        newConversation.setMessage(atlasHandler.getMessageString(conversation.getLastMessage()));
        newConversation.setLastSendAt(conversation.getLastMessage() == null ? null : conversation.getLastMessage().getSentAt());
        newConversation.setUnreadMessages(conversation.getTotalUnreadMessageCount());

        // The row is put first only if no row has this id; otherwise the existing row is updated
        // in place, so repeated events never duplicate a row.
        if (adapter.getConversationPosition(newConversation.getId()) == -1) {
            adapter.addFirst(newConversation);
            adapter.notifyDataSetChanged();
        } else {
            updateConversation(newConversation.getId());
        }
    }

    /**
     * Used when the search closes, to return to the unfiltered first page.
     */
    public void clearAndFetch() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        footerView.setVisibility(View.VISIBLE);
        interactor.fetchConversations(0, 10);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.conversations_search, menu);
        this.searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        this.searchMenuItem = menu.findItem(R.id.conversations_search);
        // The listeners are attached only when the action view is the support SearchView; its
        // searchable info comes from the host activity's component.
        if (searchMenuItem.getActionView() instanceof SearchView) {
            this.searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getActivity().getComponentName()));
            searchView.setOnQueryTextListener(getOnQueryTextListener());
            searchView.setOnCloseListener(getOnCloseListener());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public SearchView.OnCloseListener getOnCloseListener() {
        return new SearchView.OnCloseListener() {
            @SuppressWarnings("NewApi")
            @Override
            public boolean onClose() {
                searching = false;
                clearAndFetch();
                conversationQuery = null;
                return false;
            }
        };
    }

    /**
     * Submitting a query clears the list and requests the first 10 matches, which arrive in
     * onFilteredConversations; typing does nothing. Returning false leaves the SearchView's
     * default handling in place.
     */
    public SearchView.OnQueryTextListener getOnQueryTextListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                interactor.filter(query, 0, 10);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        };
    }


    @Override
    public void onFilteredConversations(List<NetworkdConversation> list) {
        footerView.setVisibility(View.GONE);
        if (list.size() > 0) {
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updatedBlokedUsers(String[] usersId) {
        // The unblocked users leave blockUsers, so setBlockUsers does not flag their rows again.
        List<String> ids = Arrays.asList(usersId);
        // The iterator's remove is used because removing from blockUsers inside a for-each loop
        // would throw ConcurrentModificationException.
        for (Iterator<BlockUser> it = blockUsers.iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().getUserId()))
                it.remove();
        }
        // Passes the same ids on so that the adapter updates the matching rows.
        adapter.updatedBlokedUsers(usersId);
        adapter.notifyDataSetChanged();
    }
}
