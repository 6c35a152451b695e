/*
 * Manages interest suggestions for the stored user. It fetches suggested interests or searches
 * interests by query, then merges the user's own interests into a suggestion list and sorts the
 * selected ones to the front. The merge and the sort work in place on the caller's list, so the
 * usual order is setUserSelectedInterests followed by sortListInterest.
 */
package io.networkd.domain.interactors;

import android.util.Log;

import io.networkd.domain.models.Interest;
import io.networkd.domain.models.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InterestsInteractor<E> extends BaseInteractor<E> {

    public static final int MAX_SUGGESTIONS = 10;

    public static final int MAX_INTEREST = 7;

    private Callback<E> output;

    /**
     * Read once in the constructor, which therefore requires a stored user.
     * fetchSuggestedInterests uses this copy, while the other methods read the stored user again
     * on each call.
     */
    private User user;

    public InterestsInteractor(Callback<E> callback) {
        super(callback);
        this.output = callback;
        this.user = super.getUser();
    }

    public void fetchSuggestedInterests() {
        userRepo.getCloud().getSuggestedInterest(user.getToken(), output);
    }

    /**
     * Marks each of the user's interests as selected and looks for a suggestion with the same
     * title, ignoring case. A match is marked selected; otherwise the user's interest is appended,
     * so the list must be mutable. Example: user ["Java","Go"] and suggestions ["java","Python"]
     * give ["java"(selected), "Python", "Go"(selected)].
     */
    public void setUserSelectedInterests(List<Interest> originalSuggestedInterest) {
        List<Interest> userInterest = getUser().getInterests();
        for (Interest interest : userInterest) {
            interest.setSelected(true);
            boolean contained = false;
            Log.d("networkd", "Search: " + interest.toString());
            for (Interest suggestion : originalSuggestedInterest) {
                Log.d("networkd", "Search ITER: " + suggestion.toString());
                if (interest.getTitle().equalsIgnoreCase(suggestion.getTitle())) {
                    suggestion.setSelected(true);
                    contained = true;
                    break;
                }
            }
            if (!contained) originalSuggestedInterest.add(interest);
        }
    }

    /**
     * Puts selected items before unselected ones. Collections.sort is stable, so order within each
     * group is kept. Example: [A, B*, C, D*] becomes [B*, D*, A, C].
     */
    public void sortListInterest(List<Interest> interestList) {
        Collections.sort(interestList, new Comparator<Interest>() {
            @Override
            public int compare(Interest lhs, Interest rhs) {
                return lhs.isSelected() && !rhs.isSelected() ? -1 : (!lhs.isSelected() && rhs.isSelected()) ? 1 : 0;
            }
        });
    }

    /**
     * Query results arrive through onFetchedInterests on the same callback.
     */
    public void fetchInterest(String interestQuery) {
        userRepo.getCloud().fetchInterest(getUser().getToken(), interestQuery, output);
    }

    public interface Callback<E> extends BaseInteractor.Callback<E> {

        void onFetchedInterests(List<Interest> interests);
    }
}
