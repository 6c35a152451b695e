/*
 * Searches places matching a query text through the Google Places repository, passing the class's
 * key constant with each request. Matches come back through onFetchLocation.
 */
package io.networkd.domain.interactors;

import java.util.List;

public class LocationInteractor<E> extends BaseInteractor<E> {

    private static final String GOOGLE_KEY = "YOUR_GOOGLE_PLACES_API_KEY";

    /**
     * Same object as the base output, held with the raw interface type.
     */
    LocationInteractor.Callback output;

    public LocationInteractor(Callback<E> output) {
        super(output);
        this.output = output;
    }

    public void fetchLocations(String query) {
        userRepoGooglePlaces.getCloud().fetchLocations(query, GOOGLE_KEY, output);
    }

    public interface Callback<E> extends BaseInteractor.Callback<E> {
        void onFetchLocation(List<E> search);
    }

}
