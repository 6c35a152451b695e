/*
 * Holds a StudyView and adds no callbacks of its own, so all results reach the view through
 * BasePresenter<E>.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.presentation.listeners.StudyView;

public class StudyPresenter<E> extends BasePresenter<E> implements BaseInteractor.Callback<E>{

    private StudyView<E> view;

    public StudyPresenter(StudyView<E> view) {
        super(view);
        this.view = view;
    }
}
