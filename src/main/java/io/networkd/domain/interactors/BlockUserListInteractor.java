/*
 * Fetches the users that the stored user has blocked and unblocks one of them. Results come back
 * through Callback, either as the fetched list or as the position of the unblocked entry.
 */
package io.networkd.domain.interactors;

import com.google.gson.JsonObject;

import io.networkd.domain.models.PersonBasicInfo;

import java.util.List;

public class BlockUserListInteractor extends BaseInteractor {
    /**
     * Same object as the base output, typed to reach onFetchedBlockedUsers and onUnblockedUser.
     */
    private BlockUserListInteractor.Callback output;

    public BlockUserListInteractor(BlockUserListInteractor.Callback callback) {
        super(callback);
        output = callback;
    }

    public void fetchBlockedUsers() {
        String token = getUser().getToken();
        userRepo.getCloud().fetchBlockedUsers(token, output);
    }

    /**
     * The body always carries block=false beside user_id. pos goes with the request to the cloud
     * layer and matches the int that onUnblockedUser reports back.
     */
    public void unblockUser(String userId, int pos) {
        JsonObject jsonBlock = new JsonObject();
        jsonBlock.addProperty("user_id", userId);
        jsonBlock.addProperty("block", false);
        String token = getUser().getToken();
        userRepo.getCloud().unblockUser(token, jsonBlock, pos, output);
    }

    public interface Callback extends BaseInteractor.Callback {
        void onFetchedBlockedUsers(List<PersonBasicInfo> blockUsers);

        void onUnblockedUser(int pos);
    }
}
