/*
 * A fragment view that holds data of type E and exposes a ResultReceiver for conversations.
 */
package io.networkd.presentation.listeners;

import android.support.v4.os.ResultReceiver;

public interface TabFragmentView<E> extends BaseFragmentView<E> {
  E getData();

  ResultReceiver getConversationsResultReceiver();

  void setData(E data);
}
