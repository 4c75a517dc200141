/*
 * GATT descriptor UUIDs, each wrapped in a constant. 0x2902 is the Bluetooth-standard one used to
 * turn on notifications or indications.
 */
package com.dravanex.blecenter.constant;

import java.util.UUID;

public enum GattDescriptor {

    // Client Characteristic Configuration
    CLIENT_CHARACTERISTIC_CONFIGURATION(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")),
    ;

    private final UUID uuid;

    GattDescriptor(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
