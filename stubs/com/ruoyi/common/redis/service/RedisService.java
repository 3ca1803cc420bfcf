// Stand-in for the framework's Redis helper over Spring Data Redis; registered in META-INF/spring.factories.
package com.ruoyi.common.redis.service;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

public class RedisService {

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    public Boolean hasKey(String key) {
        return redisTemplate.hasKey(key);
    }

    public <T> void setCacheObject(String key, T value) {
        redisTemplate.opsForValue().set(key, value);
    }

    /** timeout 秒 */
    public boolean expire(String key, long timeout) {
        // A null reply gives false here; the framework's helper unboxes it instead.
        return Boolean.TRUE.equals(redisTemplate.expire(key, timeout, TimeUnit.SECONDS));
    }

    public boolean deleteObject(String key) {
        return Boolean.TRUE.equals(redisTemplate.delete(key));
    }
}
