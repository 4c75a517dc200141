package com.dravanex.blecenter.abstraction;

/**
 * Gives a module its own tag string.
 */
public interface ExtendTag {

    /**
     * 模块标识
     *
     * @return 模块标识
     */
    String getModuleTag();
}
