package com.dravanex.blecenter.abstraction;

/**
 * Receives the library's log lines.
 */
public interface LibLogListener {

    /**
     * 监听log
     *
     * @param content log内容
     */
    void log(String content);

}
