package io.networkd.presentation.activities;

/**
 * One conversation: its messages, sending, accepting a request and clearing.
 * Filled by the issue "The content screens: profile, settings, comments, writing news, likes and the conversation".
 */
public class MessageListActivity extends AtlasBaseActivity<String> {
}
