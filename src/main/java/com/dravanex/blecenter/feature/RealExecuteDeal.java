/*
 * Callback that SingleTask.execute invokes, passing the task itself, to do the actual sending.
 */
package com.dravanex.blecenter.feature;

@FunctionalInterface
public interface RealExecuteDeal {
    void realExecute(SingleTask task);
}
