// Stand-in for the framework's common configuration: registers the mapper interfaces under com.ruoyi.**.mapper.
package com.ruoyi.common.security.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.mybatis.spring.annotation.MapperScan;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@MapperScan("com.ruoyi.**.mapper")
public @interface EnableCustomConfig {
}
