/*
 * Adds to the base results one onReport callback that carries no data.
 */
package io.networkd.presentation.listeners;

public interface ReportAbuseView<E> extends BaseView<E> {
  void onReport();
}
