/*
 * Chosen through HttpRequstParam.resultType; OBJECT is its default.
 */
package com.basic.framework.http.httpAnnotation.enums;

/**
 * 返回结果的解析方式：对象、数组、原字符串
 */
public enum ResultType {
    OBJECT, LIST, STRING
}
