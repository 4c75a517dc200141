/*
 * Single-method callback through which an operation reports its outcome as an ErrorEnum value.
 */
package com.dravanex.blecenter.abstraction;

import com.dravanex.blecenter.constant.ErrorEnum;

public interface LibCallBack {
    void onResult(ErrorEnum error);
}
