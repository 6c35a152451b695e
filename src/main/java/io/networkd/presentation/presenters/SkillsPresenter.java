/*
 * Forwards fetched interests and fetched skills to a SkillView, each to its own view method; the
 * lists are typed as Interest and Skill, not as E.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.SkillsInteractor;
import io.networkd.domain.models.Interest;
import io.networkd.domain.models.Skill;
import io.networkd.presentation.listeners.SkillView;

import java.util.List;

public class SkillsPresenter<E> extends BasePresenter<E> implements SkillsInteractor.Callback<E>{

    private SkillView<E> view;

    public SkillsPresenter(SkillView<E> view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onFetchedInterests(List<Interest> interests) {
        view.onFetchInterests(interests);
    }

    @Override
    public void onFetchedSkills(List<Skill> skills) {
        view.onFetchSkills(skills);
    }
}
