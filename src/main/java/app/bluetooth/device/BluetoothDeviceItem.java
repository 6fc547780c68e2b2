/*
 * Immutable name and address pair; DeviceListAdapter shows both and passes them on as intent
 * extras.
 */
package app.bluetooth.device;

/**
 * One bonded device as the device dialog lists it.
 */
public class BluetoothDeviceItem {
    public final String name;
    public final String address;

    public BluetoothDeviceItem(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
