/*
 * Single-method callback that receives a TaskResponseCode and returns nothing, so a lambda can
 * implement it.
 */
package com.dravanex.blecenter.feature.request;

import com.dravanex.blecenter.feature.TaskResponseCode;

@FunctionalInterface
public interface ComposeDoneAction {

    void run(TaskResponseCode responseCode);
}
