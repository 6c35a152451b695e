package io.networkd.presentation.activities;

/**
 * Another person's profile, read-only, from which a conversation is requested.
 * Filled by the issue "The content screens: profile, settings, comments, writing news, likes and the conversation".
 */
public class FullUserProfileActivity extends BaseActivity<String> {
}
