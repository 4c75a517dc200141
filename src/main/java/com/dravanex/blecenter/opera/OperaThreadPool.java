/*
 * Shared cached thread pool; BaseProfileExecutor runs its task-queue loop on it.
 */
package com.dravanex.blecenter.opera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OperaThreadPool {

    public static final ExecutorService INSTANCE = Executors.newCachedThreadPool();

}
