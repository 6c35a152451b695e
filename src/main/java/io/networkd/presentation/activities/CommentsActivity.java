package io.networkd.presentation.activities;

/**
 * One news item and its comments.
 * Filled by the issue "The content screens: profile, settings, comments, writing news, likes and the conversation".
 */
public class CommentsActivity extends BaseActivity<String> {
}
