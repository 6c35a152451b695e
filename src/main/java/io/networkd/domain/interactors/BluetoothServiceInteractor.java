/*
 * Connects the Bluetooth service to the backend. It reports a detected id together with a
 * caller-supplied token and location, and publishes a received Person through a shared singleton.
 */
package io.networkd.domain.interactors;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.Location;

import io.networkd.domain.models.Person;
import io.networkd.domain.singletons.PersonSingleton;

public class BluetoothServiceInteractor extends BaseInteractor {

    /**
     * Hides the base field but holds the same object, typed so the Bluetooth-specific callbacks
     * are available.
     */
    protected Callback output;


    public BluetoothServiceInteractor(Callback callback) {
        super(callback);
        this.output = callback;
    }

    /**
     * The token comes from the caller rather than from the stored user, so this call does not
     * require a saved user.
     */
    public void reportBrivovanId(String id, String token, Location location) {
        userRepo.getCloud().reportBrivovanId(token, id, location, output);
    }

    /**
     * Stores the person in PersonSingleton, where other components can read it.
     */
    public void createNotification(Person person, Context context) {
        PersonSingleton.getInstance().setPerson(person);
    }

    public interface Callback extends BaseInteractor.Callback {

        void onDeviceConnect(BluetoothDevice device);

        void showMessage(String message);

        void onReceivePerson(Person person);
    }
}
