/*
 * Base type for FlowControl decoders; release() does nothing unless overridden, and
 * FlowControl.release calls it.
 */
package com.dravanex.blecenter.abstraction;

public interface Decoder {
    /**
     * 释放资源
     */
    default void release() {

    }
}
