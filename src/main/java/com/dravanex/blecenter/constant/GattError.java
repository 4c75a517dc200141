/*
 * Maps a numeric GATT connection status to a readable label, with a fallback for codes not listed.
 */
package com.dravanex.blecenter.constant;

/**
 * Readable names for the status codes that Android's GATT reports when a link fails.
 */
public final class GattError {

    /**
     * Static helpers only, so instances are not allowed.
     */
    private GattError() {
    }

    public static String parseConnectionError(int error) {
        switch (error) {
            case 0x01:
                return "GATT CONN L2C FAILURE";
            case 0x08:
                return "GATT CONN TIMEOUT";
            case 0x13:
                return "GATT CONN TERMINATE PEER USER";
            case 0x16:
                return "GATT CONN TERMINATE LOCAL HOST";
            case 0x22:
                return "GATT CONN LMP TIMEOUT";
            case 0x3E:
                return "GATT CONN FAIL ESTABLISH";
            case 0x85:
                return "GATT ERROR";
            case 0x100:
                return "GATT CONN CANCEL";
            default:
                // Any unlisted code prints in decimal, so 0x02 gives "UNKNOWN (2)".
                return "UNKNOWN (" + error + ")";
        }
    }
}
