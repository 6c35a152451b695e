/*
 * Bluetooth service callbacks: a received Person, a connected device and a message to show.
 */
package io.networkd.presentation.listeners;

import android.bluetooth.BluetoothDevice;

import io.networkd.domain.models.Person;

public interface BluetoothServiceView {
  void onReceivePerson(Person person);

  void onDeviceConnect(BluetoothDevice device);

  void showMessage(String message);
}
