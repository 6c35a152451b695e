/*
 * Holds only a constructor; all behaviour comes from BaseInteractor.
 */
package io.networkd.domain.interactors;

public class StudyInteractor extends BaseInteractor {

    public StudyInteractor(Callback output) {
        super(output);
    }
}
