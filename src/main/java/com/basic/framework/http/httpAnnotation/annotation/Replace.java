/*
 * Runtime parameter annotation listing placeholder keys, whose values come position by position
 * from the annotated String array.
 */
package com.basic.framework.http.httpAnnotation.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * URL 中 {key} 的替换值，参数为 String[]，按位置与 keys 对应
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Replace {
    String[] keys();
}
