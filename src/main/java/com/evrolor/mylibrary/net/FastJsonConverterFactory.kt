/*
 * A Retrofit converter factory built on fastjson. Answers are read whole as text and parsed into
 * the full type declared on the call, generic arguments included. Request objects are written as
 * JSON with null values kept. The factory is obtained through create(), because the constructor is
 * private.
 */
package com.evrolor.mylibrary.net

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.serializer.SerializerFeature

import java.lang.reflect.Type

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Retrofit converter over fastjson: answers are parsed into the declared type, request objects
 * other than RequestBody are written as JSON.
 */
class FastJsonConverterFactory private constructor() : Converter.Factory() {
    companion object {
        /**
         * The only way to get an instance, since the constructor is private.
         */
        fun create() = FastJsonConverterFactory()
    }

    /**
     * The body is read completely with string() and closed by use, even when parsing throws; the
     * passed Type keeps its generic arguments, so BaseResult<Any> is parsed as that.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> =
        Converter<ResponseBody, Any> { body -> body.use { JSON.parseObject<Any>(it.string(), type) } }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>,
                                      methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody> =
        Converter<Any, RequestBody> {
            // WriteMapNullValue writes null fields as "key":null instead of leaving them out.
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                JSON.toJSONString(it, SerializerFeature.WriteMapNullValue))
        }
}
