/*
 * Receives a Skill picked from the results, or the text of a new one to add.
 */
package io.networkd.presentation.listeners;

import io.networkd.domain.models.Skill;

public interface SearchSkillView {
  void onSkillSelected(Skill skill);

  void onAddSkill(String newSkill);
}
