package io.networkd.presentation.activities;

/**
 * Writes a news item.
 * Filled by the issue "The content screens: profile, settings, comments, writing news, likes and the conversation".
 */
public class CreateNewsActivity extends BaseActivity<String> {
}
