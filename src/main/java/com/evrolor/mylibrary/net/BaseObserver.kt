/*
 * Base RxJava observer. It routes each response to onSuccess or onError(code), and each stream
 * failure to onError(-1) plus a toast chosen by the exception type. Only responses with code 0
 * reach onSuccess, so subclasses implement just the two abstract callbacks and get the toasts for
 * free.
 */
package com.evrolor.mylibrary.net

import android.net.ParseException
import android.util.Log

import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.R
import com.evrolor.mylibrary.utils.ToastUtils
import com.google.gson.JsonParseException

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException

import org.json.JSONException

import retrofit2.HttpException

abstract class BaseObserver <T : BaseResult<Any>>: Observer<T> {
    companion object {
        private const val TAG = "BaseObserver"
    }
    override fun onComplete() { }

    override fun onError(e: Throwable) {
        // onError(-1) is called before the exception is classified, so subclasses get -1 for every
        // transport or parsing failure, even though no server code exists.
        onError(-1)
        Log.e(TAG, "onError: " + e.message)

        if (e is HttpException) {
            onException(ExceptionReason.BAD_NETWORK)
        } else if (e is ConnectException || e is UnknownHostException) {
            onException(ExceptionReason.CONNECT_ERROR)
        } else if (e is InterruptedIOException) {
            // SocketTimeoutException extends InterruptedIOException, so read and connect timeouts
            // land here.
            onException(ExceptionReason.CONNECT_TIMEOUT)
        } else if (e is JsonParseException || e is JSONException || e is ParseException) {
            // This ParseException is android.net.ParseException, which is imported above.
            onException(ExceptionReason.PARSE_ERROR)
        } else {
            onException(ExceptionReason.UNKNOWN_ERROR)
        }
    }
    /**
     * Receives the response's data and msg, and only when the code is 0.
     */
    abstract fun onSuccess(response: Any?, msg: Any?)

    abstract fun onError(errorCode: Int)

    override fun onNext(t: T) {
        Log.e(TAG, "onNext: response = $t")
        Log.e(TAG, "onNext: data = ${t.data}")
        // Code 0 is success. 401 (login expired) is logged and goes to onError without a toast. Any
        // other code goes to onError and toasts the server msg.
        when(t.code){
            0 -> onSuccess(t.data, t.msg)
            401 -> {
                Log.e(TAG, "onNext: 用户登录状态过期")
                onError(t.code)
            }
            else -> {
                onError(t.code)
                ToastUtils.show(App.mContext, t.msg)
            }
        }
    }

    /**
     * The Disposable is not kept, and onComplete is empty, since results arrive through onNext.
     */
    override fun onSubscribe(d: Disposable) { }

    enum class ExceptionReason {
        PARSE_ERROR,
        BAD_NETWORK,//网络异常
        CONNECT_ERROR,//连接服务异常
        CONNECT_TIMEOUT,
        UNKNOWN_ERROR
    }

    /**
     * Each reason maps to exactly one string resource, which is shown as a toast through
     * App.mContext.
     */
    private fun onException(reason: ExceptionReason) {
        when (reason) {
            ExceptionReason.CONNECT_ERROR -> ToastUtils.show(App.mContext, R.string.connect_error)

            ExceptionReason.CONNECT_TIMEOUT -> ToastUtils.show(App.mContext, R.string.connect_timeout)
            ExceptionReason.BAD_NETWORK -> ToastUtils.show(App.mContext, R.string.bad_network)
            ExceptionReason.PARSE_ERROR -> ToastUtils.show(App.mContext, R.string.parse_error)
            ExceptionReason.UNKNOWN_ERROR -> ToastUtils.show(App.mContext, R.string.unknown_error)
        }
    }
}
