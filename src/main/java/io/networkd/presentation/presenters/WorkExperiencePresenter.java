/*
 * Keeps a WorkExperienceView and defines no callbacks of its own, so all outcomes reach the view
 * through the generic BasePresenter<E>.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.presentation.listeners.WorkExperienceView;

public class WorkExperiencePresenter<E> extends BasePresenter<E> implements BaseInteractor.Callback<E>{

    private WorkExperienceView<E> view;

    public WorkExperiencePresenter(WorkExperienceView<E> view) {
        super(view);
        this.view = view;
    }
}
