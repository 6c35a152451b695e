/*
 * Binds a BasicInfoView to the raw BasePresenter and adds no callbacks, so the inherited callbacks
 * take Object data.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.presentation.listeners.BasicInfoView;

public class BasicInfoPresenter extends BasePresenter implements BaseInteractor.Callback{

    private BasicInfoView view;

    public BasicInfoPresenter(BasicInfoView view) {
        super(view);
        this.view = view;
    }
}
