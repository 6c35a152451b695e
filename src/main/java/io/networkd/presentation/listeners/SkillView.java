/*
 * Interest callbacks plus one that delivers fetched skills as a list of Skill.
 */
package io.networkd.presentation.listeners;

import io.networkd.domain.models.Skill;

import java.util.List;

public interface SkillView<E> extends InterestsView<E> {
    void onFetchSkills(List<Skill> skills);
}
