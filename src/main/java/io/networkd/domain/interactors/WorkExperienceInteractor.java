package io.networkd.domain.interactors;

/**
 * Holds no logic beyond the base class; it only binds a callback.
 */
public class WorkExperienceInteractor extends BaseInteractor {

    public WorkExperienceInteractor(Callback output) {
        super(output);
    }
}
