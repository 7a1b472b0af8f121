/*
 * Method annotation that selects the request kind from HttpMethodType; RUNTIME retention lets it
 * be read through reflection.
 */
package com.basic.framework.http.httpAnnotation.annotation;

import com.basic.framework.http.httpAnnotation.enums.HttpMethodType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求方式
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpMethod {
    HttpMethodType value();
}
