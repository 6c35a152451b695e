/*
 * Adds nothing to BaseInteractor and uses its shared operations with a raw, untyped callback.
 */
package io.networkd.domain.interactors;

public class BasicInfoInteractor extends BaseInteractor {
    public BasicInfoInteractor(Callback callback) {
        super(callback);
    }

}
