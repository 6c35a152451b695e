/*
 * Looks up degrees that match a query text on the cloud API using the stored user's token, with
 * matches reported through onFetchDegrees.
 */
package io.networkd.domain.interactors;

import java.util.List;

public class DegreeInteractor<E> extends BaseInteractor<E> {

    /**
     * Same object as the base output, held with the raw interface type.
     */
    DegreeInteractor.Callback output;

    public DegreeInteractor(Callback<E> output) {
        super(output);
        this.output = output;
    }

    public void fetchDegree(String degreeQuery) {
        String token = getUser().getToken();
        userRepo.getCloud().fetchDegrees(token, degreeQuery, output);
    }

    public interface Callback<E> extends BaseInteractor.Callback<E> {
        void onFetchDegrees(List<E> search);
    }
}
