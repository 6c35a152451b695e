package io.networkd.presentation.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TabsActivity_ViewBinder implements ViewBinder<TabsActivity> {
  @Override
  public Unbinder bind(Finder finder, TabsActivity target, Object source) {
    return new TabsActivity_ViewBinding<>(target, finder, source);
  }
}
