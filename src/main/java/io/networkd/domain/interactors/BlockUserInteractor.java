/*
 * Blocks or unblocks another user through the cloud API. It sends the target id and the block flag
 * with the stored user's token, and the outcome goes to a Callback that adds onBlock.
 */
package io.networkd.domain.interactors;

import com.google.gson.JsonObject;

public class BlockUserInteractor extends BaseInteractor {
    /**
     * Same object as the base output, typed so onBlock is reachable.
     */
    private BlockUserInteractor.Callback output;

    public BlockUserInteractor(BlockUserInteractor.Callback callback) {
        super(callback);
        output = callback;
    }

    /**
     * isBlocked is written as the JSON boolean "block", so one request both blocks (true) and
     * unblocks (false).
     */
    public void blockUser(String userId, Boolean isBlocked) {
        JsonObject jsonBlock = new JsonObject();
        jsonBlock.addProperty("user_id", userId);
        jsonBlock.addProperty("block", isBlocked);
        String token = getUser().getToken();
        userRepo.getCloud().blockUser(token, jsonBlock, output);
    }

    public void fetchBlockUserStatus() {

    }

    public interface Callback extends BaseInteractor.Callback {
        void onBlock(String status);
    }
}
