/*
 * Tab host that takes the news, connections and conversation views, updates a tab's counter, signs
 * out and receives blocked user ids.
 */
package io.networkd.presentation.listeners;

public interface TabActivityView {
  void setNewsView(NewsView view);

  void setConnectionsView(ConnectionView view);

  void updateTabCounter(int counter, int tab);

  void setConversationView(ConversationView view);

  void signOut();

  void updatedBlokedUsers(String[] blokedUsers);
}
