package com.dravanex.blecenter.exception;

/**
 * 参数类型不匹配异常
 */
public class ParamTypeNotMatchException extends RuntimeException {
}
