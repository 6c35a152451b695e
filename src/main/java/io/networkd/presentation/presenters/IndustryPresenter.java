/*
 * Forwards the fetched industry list, typed by E, to an IndustryView through its onFetchIndustry
 * method; generic success and errors go through BasePresenter<E>.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.IndustryInteractor;
import io.networkd.presentation.listeners.IndustryView;

import java.util.List;

public class IndustryPresenter<E> extends BasePresenter<E> implements IndustryInteractor.Callback<E>{

    private IndustryView<E> view;

    public IndustryPresenter(IndustryView<E> view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onFetchIndustries(List<E> industries) {
        view.onFetchIndustry(industries);
    }
}
