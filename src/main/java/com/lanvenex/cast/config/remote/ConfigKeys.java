package com.lanvenex.cast.config.remote;

/**
 * 管理所有配置项，使用新的配置项，请先在此声明key的名字，并加上ConfigKey注解
 */
public class ConfigKeys {

}
