package io.networkd.presentation.fragments;

import io.networkd.R;

/**
 * Declaration order is the tab order used by getTabPage.
 */
public enum TabPage {

    /**
     * Each constant holds one fragment instance created at class load and shared for the life of
     * the process.
     */
    NEWS(R.string.tabs_my_news,         new NewsFragment(),         R.mipmap.ic_news,           R.mipmap.ic_news_active),
    CONNECTIONS(R.string.tabs_connections,   new ConnectionsFragment(),       R.mipmap.ic_connections,    R.mipmap.ic_connections_active),
    CONVERSATIONS(R.string.tabs_inbox,          new ConversationsFragment(),    R.mipmap.ic_messages,       R.mipmap.ic_messages_active),
    PROFILE(R.string.tabs_my_profile,    new UserProfileFragment(),      R.mipmap.ic_profile,        R.mipmap.ic_profile_active);

    private int title;
    private int drawable;
    private int activeDrawable;
    private TabFragment tabFragment;

    TabPage(int titleRes, TabFragment fragment, int drawableRes, int activeDrawableRes){
        title = titleRes;
        drawable = drawableRes;
        activeDrawable = activeDrawableRes;
        tabFragment = fragment;
    }

    public int getTitle(){
        return title;
    }

    public int getDrawable(){
        return drawable;
    }

    public int getActiveDrawable(){
        return activeDrawable;
    }

    public TabFragment getTabFragment(){
        return tabFragment;
    }

    public static TabPage getTabPage(int pos){
        // pos must be in 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
        return TabPage.values()[pos];
    }

}
