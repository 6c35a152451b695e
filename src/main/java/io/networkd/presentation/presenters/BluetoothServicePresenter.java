/*
 * Relays Bluetooth interactor events to a BluetoothServiceView held by weak reference: a connected
 * device, a received Person and a text message. It does not extend BasePresenter, so it does no
 * snackbar registration, and its generic success and error callbacks have empty bodies.
 */
package io.networkd.presentation.presenters;

import android.bluetooth.BluetoothDevice;

import io.networkd.domain.interactors.BluetoothServiceInteractor;
import io.networkd.domain.models.Person;
import io.networkd.presentation.listeners.BluetoothServiceView;

import java.lang.ref.WeakReference;
import java.util.List;

public class BluetoothServicePresenter implements BluetoothServiceInteractor.Callback{

    private WeakReference<BluetoothServiceView> view;

    public BluetoothServicePresenter(BluetoothServiceView view) {
        this.view = new WeakReference<>(view);
    }
    /**
     * Each forwarding method checks this first, so events that arrive after the view is collected
     * are dropped.
     */
    private boolean isViewValid() {
        return view != null && view.get() != null;
    }

    private BluetoothServiceView getView() {
        return view.get();
    }

    @Override
    public void onSuccess(Object data) {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onError(List list) {

    }

    @Override
    public void onDeviceConnect(BluetoothDevice bluetoothDevice) {
        if(isViewValid()){
            getView().onDeviceConnect(bluetoothDevice);
        }
    }

    @Override
    public void showMessage(String message) {
        if(isViewValid()){
            getView().showMessage(message);
        }
    }

    @Override
    public void onReceivePerson(Person person) {
        if(isViewValid()){
            getView().onReceivePerson(person);
        }
    }
}
