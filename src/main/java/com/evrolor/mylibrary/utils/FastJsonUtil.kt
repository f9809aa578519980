/*
 * Thin wrappers over fastjson's static parse and serialize calls, used with the server's untyped
 * data.
 */
package com.evrolor.mylibrary.utils

import com.alibaba.fastjson.JSON

object FastJsonUtil {
    @JvmStatic
    fun <T> parseObject(json: String?, clazz: Class<T>): T = JSON.parseObject(json, clazz)

    @JvmStatic
    fun <T> parseArray(json: String?, clazz: Class<T>): List<T> = JSON.parseArray(json, clazz) ?: ArrayList()

    @JvmStatic
    fun toJsonString(any: Any?): String = JSON.toJSONString(any)
}
