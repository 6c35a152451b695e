/*
 * Looks up industries that match a query text on the cloud API using the stored user's token, with
 * matches reported through onFetchIndustries.
 */
package io.networkd.domain.interactors;

import java.util.List;

public class IndustryInteractor<E> extends BaseInteractor<E> {

    /**
     * Same object as the base output, held with the raw interface type.
     */
    IndustryInteractor.Callback output;

    public IndustryInteractor(Callback<E> output) {
        super(output);
        this.output = output;
    }

    public void fetchIndustry(String industryQuery) {
        String token = getUser().getToken();
        userRepo.getCloud().fetchIndustry(token, industryQuery, output);
    }

    public interface Callback<E> extends BaseInteractor.Callback<E> {
        void onFetchIndustries(List<E> search);
    }
}
