/*
 * Shows the user's connections in a tabbed, endlessly scrolling list, with a search whose results
 * take over tab 1. Tab selection, swipe refresh, scrolling to the end and search submit each clear
 * or extend the ConnectionAdapter and ask ConnectionsInteractor for a page. Each request carries a
 * random number that is also kept in currentLoad, and onFetchConnections and onSearchedConnections
 * drop any answer whose number no longer matches. The shared searching flag blocks tab fetches,
 * swipe refreshes and load-more until reset clears it. toFullProfile opens a profile whose result
 * is relayed to a conversations receiver, and onRequestConversation opens an existing conversation
 * or requests and synchronizes a new one before showing MessageListActivity.
 */
package io.networkd.presentation.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.networkd.R;
import io.networkd.data.storage.remote.Models;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.interactors.ConnectionsInteractor;
import io.networkd.domain.models.Connection;
import io.networkd.domain.models.Person;
import io.networkd.domain.models.User;
import io.networkd.domain.singletons.PersonSingleton;
import io.networkd.presentation.activities.FullUserProfileActivity;
import io.networkd.presentation.activities.MessageListActivity;
import io.networkd.presentation.activities.adapters.ConnectionAdapter;
import io.networkd.presentation.listeners.ConnectionView;
import io.networkd.presentation.listeners.RequestConversationListener;
import io.networkd.presentation.listeners.TabActivityView;
import io.networkd.presentation.presenters.ConnectionsPresenter;
import io.networkd.presentation.utils.EndlessScrollListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class ConnectionsFragment extends TabFragment<List<Connection>> implements ConnectionView<List<Connection>>, RequestConversationListener {
    private ConnectionsInteractor interactor;
    private LayoutInflater inflater;
    private LinkedList<Connection> connectionList;
    private ConnectionAdapter adapter;
    /**
     * The starting tab type; setConnectionsTabs sets it again, and the tab listener and search
     * submit change it.
     */
    private ConnectionsInteractor.ConnectionType currentType = ConnectionsInteractor.ConnectionType.SUGGESTED;
    private View footerView;
    /**
     * Set by a swipe refresh so that onFetchConnections replaces the list instead of appending,
     * then cleared by that callback.
     */
    private boolean swiping = false;
    /**
     * True from search submit until reset; while set, fetchConnections does nothing and swipe
     * refresh and load-more are ignored.
     */
    private boolean searching = false;
    /**
     * Marks a tab switch whose scroll listener was removed; onFetchConnections puts a fresh
     * endless listener back and clears the flag.
     */
    private boolean tabChange = false;
    private TabLayout tabLayout;

    @BindView(R.id.activity_connections_no_connection)
    TextView noConnectionMessage;
    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;
    @BindView(R.id.section_all_connection_list)
    ListView connectionListView;
    private SearchManager searchManager;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private String connectionQuery = null;
    /**
     * Tag of the most recent request; any fetch or search callback carrying a different tag is
     * ignored.
     */
    private int currentLoad = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connections, container, false);
        // The inflater is stored and the views are bound before setConnectionsTabs, because addTab
        // and initializeView use the inflater and the bound views.
        this.inflater = inflater;
        ButterKnife.bind(this, view);
        interactor = new ConnectionsInteractor<>(new ConnectionsPresenter<>(this));
        setConnectionsTabs(view);
        onInflatedView(view);
        return view;
    }

    /**
     * Moves the connection for personId to the top of the visible list. The tab rules decide
     * whether it belongs there: tab 2 only takes for-hire people, and tab 0 only logs when
     * compatible, so it adds in both cases.
     */
    public void refreshFromService(int type, String personId) {
        // The interactor is null until onCreateView has run, so calls made before that do nothing.
        if (interactor != null) {
            User user = interactor.getUser();
            if (user != null && !user.getConnectionList().isEmpty()) {
                Connection lastConnection = user.getConnectionByPerson(personId);
                if (lastConnection != null) {
                    // A selected position of -1, meaning no tab is selected, falls through to the
                    // default branch.
                    switch (tabLayout.getSelectedTabPosition()) {
                        case 0:
                            if (user.isCompatible(lastConnection.getPerson())) {
                                Log.e("networkd","Add to Suggested");
                            }
                            addToList(type, lastConnection);
                            break;
                        case 1:
                            Log.e("networkd","Add to Missed");
                            addToList(type, lastConnection);
                            break;
                        case 2:
                            // In tab 2 the list changes only for people marked for hire; otherwise
                            // the call has no effect.
                            if (lastConnection.getPerson().isForHire()) {
                                Log.e("networkd","Add to for hire");
                                addToList(type, lastConnection);
                            }
                            break;
                        default:
                            Log.e("networkd","Add to All");
                            addToList(type, lastConnection);
                            break;
                    }
                }
            }
        }
    }

    private void addToList(int type, Connection lastConnection) {
        // Types 1 and 2 both move the connection to the top; any other type leaves the list
        // unchanged and only notifies the adapter.
        if (type == 1) {
            int pos = adapter.getItemPosition(lastConnection);
            // A position of -1 means the connection is not listed. Otherwise it is removed first
            // so it appears only once; a connection at position 3 is deleted and then inserted at
            // 0.
            if (pos != -1) {
                adapter.deleteItem(pos);
            }
            adapter.addFirst(lastConnection);
        } else if (type == 2) {
            int pos = adapter.getItemPosition(lastConnection);
            if (pos != -1) {
                adapter.deleteItem(pos);
            }
            adapter.addFirst(lastConnection);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initializeView() {
        connectionList = new LinkedList<>();
        adapter = new ConnectionAdapter(this, connectionList);
        connectionListView.setAdapter(adapter);
        footerView = inflater.inflate(R.layout.loading_view, connectionListView, false);
        connectionListView.addFooterView(footerView);
        EndlessScrollListener endElementListener = getEndlessScrollListener();
        connectionListView.setOnScrollListener(endElementListener);
        // The first load asks the interactor for offset 0 and limit 4, but only if the new
        // listener is not already loading.
        if (!endElementListener.isLoading()) fetchConnections(0, 4, currentType);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!searching) {
                    swiping = true;
                    // A pull-to-refresh reloads from offset 0 with limit 10, and the swiping flag
                    // makes onFetchConnections clear the old rows first.
                    fetchConnections(0, 10, currentType);
                }
            }
        });
        swipeContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright);
    }

    private EndlessScrollListener getEndlessScrollListener() {
        return new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int offset, int visibleItemCount) {
                boolean loading = false;
                if (!searching) {
                    // The limit grows with the number of visible rows: offset 10 with 5 visible
                    // rows gives limit 30, so the fetch is made with offset 9 and limit 31.
                    int limit = offset + (visibleItemCount * 4);
                    footerView.setVisibility(View.VISIBLE);
                    fetchConnections(offset - 1, limit + 1, currentType);
                    loading = true;
                }
                // Returns true only when a fetch was started; during a search it returns false and
                // shows no footer.
                return loading;
            }
        };
    }

    private void fetchConnections(int offset, int limit, ConnectionsInteractor.ConnectionType type) {
        if (!searching) {
            // A new random tag replaces the previous one, so any page still in flight from an
            // earlier request is ignored when it arrives.
            currentLoad = new Random().nextInt(Integer.MAX_VALUE);
            interactor.fetchConnections(offset, limit, type, currentLoad);
        }
    }

    private void setConnectionsTabs(View view) {
        currentType = ConnectionsInteractor.ConnectionType.SUGGESTED;
        tabLayout = (TabLayout) view.findViewById(R.id.connection_tab_layout);
        // One tab is added for each ConnectionType value, in declaration order, so a tab's
        // position is what the selection listener passes to getConnectionType.
        for (ConnectionsInteractor.ConnectionType connectionType : ConnectionsInteractor.ConnectionType.values()) {
            addTab(tabLayout, connectionType.getTitle());
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.addOnTabSelectedListener(getOnTabSelectedListener());
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    private void addTab(TabLayout tabLayout, int resourceTitle) {
        TabLayout.Tab tab = tabLayout.newTab();
        View view = inflater.inflate(R.layout.connection_tab_view, tabLayout, false);

        TextView textView = (TextView) view.findViewById(R.id.connection_tab_title);
        // resourceTitle is a string resource id taken from ConnectionType.getTitle.
        textView.setText(getResources().getString(resourceTitle));
        tab.setCustomView(view);
        tabLayout.addTab(tab);
    }

    private TabLayout.OnTabSelectedListener getOnTabSelectedListener() {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab selectedTab) {
                int position = selectedTab.getPosition();
                ConnectionsInteractor.ConnectionType newType = ConnectionsInteractor.ConnectionType.getConnectionType(position);
                // Search submit selects tab 1 while searching, and this test lets that selection
                // through without ending the search; a null type from getConnectionType is also
                // ignored.
                if (newType != null && !(newType.equals(ConnectionsInteractor.ConnectionType.MISSED) && searching)) {
                    // This relies on onCreateOptionsMenu having set searchMenuItem and searchView
                    // first.
                    if (searchMenuItem.isActionViewExpanded()){
                        searchMenuItem.collapseActionView();
                    }
                    searchView.onActionViewCollapsed();
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                    searchManager.stopSearch();
                    // reset must come before the fetch below, since it clears the searching flag
                    // that would otherwise make fetchConnections do nothing.
                    reset();
                    currentType = newType;
                    adapter.clear();
                    // The endless listener is removed while the list is empty, so it cannot ask
                    // for more pages before the new tab's first page arrives; onFetchConnections
                    // reattaches it.
                    connectionListView.setOnScrollListener(null);
                    adapter.notifyDataSetChanged();
                    footerView.setVisibility(View.VISIBLE);
                    tabChange = true;
                    fetchConnections(0, 10, currentType);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("aapdl","V1 " + (requestCode == 7) + " V2 " + (resultCode == 5) + " V3 " + (resultCode == 6));
        // Request code 7 matches the one used by toFullProfile.
        if(requestCode == 7) {
            switch (resultCode) {
                case 5:
                    // For result 5 the two conversation ids from the profile screen are forwarded
                    // under the keys conversation_id and other_user_id.
                    String conversationId = data.getStringExtra("layer-conversation-id");
                    String otherUserId = data.getStringExtra("layer-conversation-other-user");
                    Bundle extras = new Bundle();
                    extras.putString("conversation_id", conversationId);
                    extras.putString("other_user_id", otherUserId);
                    getConversationsResultReceiver().send(5, extras);
                    break;
                case 6:
                    // Result 6 is forwarded with no extras, and any other result code is ignored.
                    getConversationsResultReceiver().send(6, null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFetchConnections(List<Connection> connections, int load) {
        // The footer and refresh spinner are reset even when the answer is stale or empty, so the
        // loading indicators always stop.
        footerView.setVisibility(View.GONE);
        connectionListView.setVisibility(View.VISIBLE);
        if(connections.size() > 0 && currentLoad == load) {
            // An empty or stale page leaves the list as it was, but still clears the swiping flag
            // below.
            if (swiping) adapter.clear();
            adapter.addAll(connections);
            adapter.notifyDataSetChanged();
        }
        swiping = false;
        swipeContainer.setRefreshing(false);
        if(tabChange){
            connectionListView.setOnScrollListener(getEndlessScrollListener());
            tabChange = false;
        }
    }

    @Override
    public void onRequestConversation(String user_id) {
        String[] participants = {user_id};
        // An existing conversation with this single participant is opened straight away; otherwise
        // a dialog asks for a first message.
        String conversationId = interactor.getConversationId(participants);
        if(conversationId == null){
            DialogFragment alertFragment = new RequestConversationFragment();
            // The dialog reports back to this fragment with request code 1, and its arguments
            // carry the user id and an origen value of 1.
            alertFragment.setTargetFragment(this,1);
            Bundle args = new Bundle();
            args.putString("user_id",user_id);
            args.putInt("origen",1);
            alertFragment.setArguments(args);
            alertFragment.show(getFragmentManager(),"alertFragment");
        }else{
            toMessageList(conversationId);
        }
    }

    @Override
    public void onRequestConversation(String user_id, String message) {
        getProgressDialog().show();
        // A conversation is only opened after synchronization succeeds, through
        // onSynchronizationSuccess.
        interactor.requestConversation(user_id, message, new BaseInteractor.Callback<String>(){

            @Override
            public void onSuccess(String conversationId) {
                getProgressDialog().setTitle("Synchronizing");
                interactor.synchronizeConversation(conversationId);
            }

            @Override
            public void onError(String message) {
                // Only the single-message error dismisses the progress dialog here; the list form
                // is passed to onErrors.
                getProgressDialog().dismiss();
                showCenteredToast(message);
            }

            @Override
            public void onError(List<Models.Error> errors) {
                onErrors(errors);
            }
        });
    }

    @Override
    public void onResume() {
        Log.d("networkd","onResume Connections");
        super.onResume();
    }

    @Override
    public void onSynchronizationSuccess(String conversationId) {
        toMessageList(conversationId);
    }

    private void toMessageList(String conversationId) {
        // Also reached from onRequestConversation when a conversation already exists, where no
        // progress dialog was shown first.
        getProgressDialog().dismiss();
        Intent intent = new Intent(getContext(), MessageListActivity.class);
        intent.putExtra("layer-conversation-id", conversationId);
        startActivity(intent);
    }

    @Override
    public void onInvalidRequestMessage() {
        showCenteredToast(getResources().getString(R.string.please_write_a_message));
    }

    @Override
    public void toFullProfile(Person person) {
        // The person is handed to FullUserProfileActivity through PersonSingleton, not through the
        // intent, and request code 7 routes the result to onActivityResult.
        PersonSingleton.getInstance().setPerson(person);
        startActivityForResult(new Intent(getContext(), FullUserProfileActivity.class), 7);
    }

    public void clearAndFetch() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        footerView.setVisibility(View.VISIBLE);
        // Fetches nothing while searching, so callers that end a search, such as the close
        // listener, call reset first.
        fetchConnections(0, 10, currentType);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof TabActivityView){
            TabActivityView tabActivityView = (TabActivityView) context;
            // The host activity gets a reference to this fragment only if it implements
            // TabActivityView.
            tabActivityView.setConnectionsView(this);
        }

    }

    @Override
    public void reset() {
        searching = false;
        swipeContainer.setVisibility(View.VISIBLE);
        noConnectionMessage.setVisibility(View.GONE);
        // Clears the search state and brings back the list view that an empty search result hides,
        // without touching the adapter.
        this.connectionQuery = null;
    }

    @Override
    public void resetSearch() {
        reset();
        // Unlike reset, this also empties the adapter, though it does not notify it.
        adapter.clear();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.connections_search, menu);
        searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.connections_search);
        // searchView is set only when the menu item's action view is a SearchView.
        if (searchMenuItem.getActionView() instanceof SearchView) {
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnQueryTextListener(getOnQueryTextListener());
            searchView.setOnCloseListener(getOnCloseListener());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public SearchView.OnCloseListener getOnCloseListener() {
        return new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                reset();
                clearAndFetch();
                // Returning false lets SearchView go on with its own close handling after the list
                // has been reloaded.
                return false;
            }
        };
    }

    public SearchView.OnQueryTextListener getOnQueryTextListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Search results are shown under tab 1. The type and the searching flag are set
                // before select() so that the listener sees MISSED while searching and leaves the
                // search alone; from here on tab fetches are blocked.
                currentType = ConnectionsInteractor.ConnectionType.MISSED;
                searching = true;
                tabLayout.getTabAt(1).select();
                connectionQuery = query;
                adapter.clear();
                adapter.notifyDataSetChanged();
                Log.d("aapdl", "OnQueryTextListener adapter count: " + adapter.getCount());
                footerView.setVisibility(View.VISIBLE);
                swipeContainer.setVisibility(View.VISIBLE);
                noConnectionMessage.setVisibility(View.GONE);
                // The search is sent to the interactor directly, because fetchConnections does
                // nothing now that searching is true; the new tag also makes any pending tab page
                // stale.
                currentLoad = new Random().nextInt(Integer.MAX_VALUE);
                interactor.searchConnections(query, 0, 10, currentLoad);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchString) {

                return false;
            }
        };
    }

    @Override
    public void onSearchedConnections(List<Connection> connections, int load) {
        footerView.setVisibility(View.GONE);
        // A stale response is dropped; an empty one shows the "no connections" message.
        if(connections.size() > 0 && currentLoad == load) {
            // Results are appended, since search submit already emptied the adapter.
            adapter.addAll(connections);
            adapter.notifyDataSetChanged();
        }else if(currentLoad == load){
            swipeContainer.setVisibility(View.GONE);
            noConnectionMessage.setVisibility(View.VISIBLE);
        }
    }

}
