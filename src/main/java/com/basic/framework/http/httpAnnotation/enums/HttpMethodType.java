/*
 * Request kinds chosen through the HttpMethod annotation.
 */
package com.basic.framework.http.httpAnnotation.enums;

/**
 * 请求方式
 */
public enum HttpMethodType {
    GET, POST, UPLOAD
}
