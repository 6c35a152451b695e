/*
 * Signals a completed report to a ReportAbuseView with no payload; failures arrive through the raw
 * BasePresenter's onError callbacks.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.ReportAbuseInteractor;
import io.networkd.presentation.listeners.ReportAbuseView;

public class ReportAbusePresenter extends BasePresenter implements ReportAbuseInteractor.Callback{

    private ReportAbuseView view;

    public ReportAbusePresenter(ReportAbuseView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onReport() {
        view.onReport();
    }
}
