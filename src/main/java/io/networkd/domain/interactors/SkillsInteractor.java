/*
 * Fetches suggested skills and searches skills through the cloud service, reporting results to a
 * callback that extends the interests callback. It can also sort a skill list by title.
 */
package io.networkd.domain.interactors;

import io.networkd.domain.models.Skill;
import io.networkd.domain.models.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SkillsInteractor<E> extends BaseInteractor<E> {

    private Callback<E> output;
    /**
     * Captured once at construction, so fetchSuggestedSkills keeps using this user's token;
     * fetchSkills instead calls getUser on each request.
     */
    private User user;

    public SkillsInteractor(Callback<E> output) {
        super(output);
        this.output = output;
        user = super.getUser();
    }

    public void fetchSuggestedSkills() {
        userRepo.getCloud().getSuggestedInterest(user.getToken(), output);
    }

    /**
     * Sorts the caller's list in place by title using String.compareTo, which is case-sensitive,
     * so "Zeta" sorts before "alpha"; a null title throws NullPointerException.
     */
    public void sortListSkill(List<Skill> skillList) {
        Collections.sort(skillList, new Comparator<Skill>() {
            @Override
            public int compare(final Skill skill1, final Skill skill2) {
                return skill1.getTitle().compareTo( skill2.getTitle() );
            }
        });
    }

    public void fetchSkills(String query) {
        userRepo.getCloud().fetchSkills(getUser().getToken(), query, output);
    }

    public interface Callback<E> extends InterestsInteractor.Callback<E> {
        void onFetchedSkills(List<Skill> skills);
    }
}
