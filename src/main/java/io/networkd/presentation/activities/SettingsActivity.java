package io.networkd.presentation.activities;

/**
 * Settings: blocked users and the password.
 * Filled by the issue "The content screens: profile, settings, comments, writing news, likes and the conversation".
 */
public class SettingsActivity extends BaseActivity<String> {
}
