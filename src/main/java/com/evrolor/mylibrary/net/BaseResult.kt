package com.evrolor.mylibrary.net

/**
 * The server's answer: code 0 is success, msg the server's message, data left untyped.
 */
class BaseResult<T> {
    var code: Int = -1
    var msg: String? = null
    var data: T? = null

    override fun toString(): String = "BaseResult(code=$code, msg=$msg, data=$data)"
}
