// Stand-in for the framework's Swagger switch: turns on springfox Swagger 2 docs (/v2/api-docs).
package com.ruoyi.common.swagger.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import springfox.documentation.swagger2.annotations.EnableSwagger2;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@EnableSwagger2
public @interface EnableCustomSwagger2 {
}
