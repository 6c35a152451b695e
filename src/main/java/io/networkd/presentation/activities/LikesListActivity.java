package io.networkd.presentation.activities;

/**
 * The people who liked a news item.
 * Filled by the issue "The content screens: profile, settings, comments, writing news, likes and the conversation".
 */
public class LikesListActivity extends BaseActivity<String> {
}
