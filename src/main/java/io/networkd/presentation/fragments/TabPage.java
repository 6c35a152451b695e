/*
 * Lists the tabs in display order. Each tab has a title string, its TabFragment class, and plain
 * and active icon resources. getTabPage maps a position to a constant, and getTabFragment builds
 * that tab's fragment by reflection.
 */
package io.networkd.presentation.fragments;

import io.networkd.R;

public enum TabPage {

    /**
     * Each constant holds the class of its fragment; every tab screen gets fragments of its own.
     */
    NEWS(R.string.tabs_my_news,         NewsFragment.class,         R.mipmap.ic_news,           R.mipmap.ic_news_active),
    CONNECTIONS(R.string.tabs_connections,   ConnectionsFragment.class,       R.mipmap.ic_connections,    R.mipmap.ic_connections_active),
    CONVERSATIONS(R.string.tabs_inbox,          ConversationsFragment.class,    R.mipmap.ic_messages,       R.mipmap.ic_messages_active),
    PROFILE(R.string.tabs_my_profile,    UserProfileFragment.class,      R.mipmap.ic_profile,        R.mipmap.ic_profile_active);

    private int title;
    private int drawable;
    private int activeDrawable;
    private Class<? extends TabFragment> tabFragment;

    /**
     * The parameter order differs from the field order: title, fragment class, icon, active icon.
     */
    TabPage(int titleRes, Class<? extends TabFragment> fragment, int drawableRes, int activeDrawableRes){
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

    /**
     * A new fragment on each call.
     */
    public TabFragment getTabFragment(){
        try {
            // Needs an accessible no-argument constructor on the fragment class. Any reflection
            // failure is rethrown as IllegalStateException.
            return tabFragment.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static TabPage getTabPage(int pos){
        // The position is the ordinal: 0 gives NEWS and 3 gives PROFILE. Any value outside 0 to 3
        // throws ArrayIndexOutOfBoundsException.
        return TabPage.values()[pos];
    }

}
