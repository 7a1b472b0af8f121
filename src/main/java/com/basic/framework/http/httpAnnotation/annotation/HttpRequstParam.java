/*
 * Runtime method annotation holding a request's host, path, log alias, cache mode and result
 * parsing type.
 */
package com.basic.framework.http.httpAnnotation.annotation;

import com.basic.framework.http.httpAnnotation.enums.CacheType;
import com.basic.framework.http.httpAnnotation.enums.ResultType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求配置：host 为空时用 FrameworkConfig 的全局地址，urlPath 直接拼在其后
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpRequstParam {
    String host() default "";

    String urlPath();

    /** 日志中显示的接口名 */
    String alias() default "";

    /**
     * The element has the same name as its type, so in use it is written CacheType = CacheType.X.
     */
    CacheType CacheType() default CacheType.DEFAULT;

    ResultType resultType() default ResultType.OBJECT;
}
