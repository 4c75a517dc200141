/*
 * Common result contract in which two responses are equal when their codes are equal, even across
 * different enums.
 */
package com.dravanex.blecenter.exception;

public interface LibResponse {

    default boolean isSuccess() {
        // Success is code equality with LibCommonResponse.SUCCESS, so any response carrying that
        // code counts as success.
        return match(LibCommonResponse.SUCCESS);
    }

    int getCode();

    String getDescription();

    default boolean match(LibResponse anotherLibResponse) {
        return getCode() == anotherLibResponse.getCode();
    }
}
