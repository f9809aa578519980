/*
 * Retrofit declaration of the app's HTTP API. Each method maps one path to a GET with query
 * parameters or a POST with a body sent unchanged. Every method returns
 * Observable<BaseResult<Any>>, which is the type HttpHelp.httpRequest takes and BaseObserver
 * reads. The companion object holds fixed address constants.
 */
package com.evrolor.mylibrary.net

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The RxJava adapter makes each Observable cold, so no request is sent until something subscribes.
 * Because every path starts with a slash, Retrofit resolves it from the host root of whatever base
 * URL it is built with, and drops any path segment of that base.
 */
interface ApiService {

    /**
     * These are compile-time constants, read as ApiService.BASE_URL and so on without an instance.
     */
    companion object {

        /**
         * Ends with a slash, as Retrofit requires of a base URL.
         */
        const val BASE_URL = "https://api.example/"
        /**
         * A full page address rather than a base for the paths below.
         */
        const val GAME_URL: String = "http://game.example/index.html"

        /**
         * Ends with a slash, so a relative key appended to it forms a full address.
         */
        const val QINIU_URL: String = "http://image.example/"
    }

    /**
     * Takes no parameters, so the request is just the path.
     */
    @GET("/app/api/message/official")
    fun official (): Observable<BaseResult<Any>>

    /**
     * This path sits under /app/user/login rather than /app/api, as do login and bindTel; getCode
     * is under /app/common.
     */
    @POST("/app/user/login/bywechat")
    fun wxLogin(@Body body: RequestBody): Observable<BaseResult<Any>>

    /**
     * The body is whatever RequestBody the caller passes, for example the JSON built by
     * HttpHelp.convertMapToBody.
     */
    @POST("/app/api/user/updateInfo")
    fun updateInfo(@Body body: RequestBody): Observable<BaseResult<Any>>

    /**
     * This is a POST with a body, like the other write calls. Each subscription sends a new
     * request.
     */
    @POST("/app/api/mood/save")
    fun publishMood(@Body body: RequestBody): Observable<BaseResult<Any>>
    //获取七牛token
    @GET("/app/api/common/qnToken")
    fun getQiniuToken(): Observable<BaseResult<Any>>

    //获取最新
    @GET("/app/api/mood/latest")
    fun getNew(@Query("current") current: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: Int): Observable<BaseResult<Any>>
    //获取热门
    @GET("/app/api/mood/hoting")
    fun getHot(@Query("current") current: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: Int): Observable<BaseResult<Any>>
    //获取关注
    @GET("/app/api/mood/fllowed")
    fun getFollow(@Query("current") current: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: Int): Observable<BaseResult<Any>>
    //点赞
    @POST("/app/api/mood/likes")
    fun likes(@Body body: RequestBody): Observable<BaseResult<Any>>
    //取消点赞
    @POST("/app/api/mood/unlikes")
    fun unlikes(@Body body: RequestBody): Observable<BaseResult<Any>>
    //上传设备token
    @POST("/app/api/user/reportDeviceToken")
    fun uploadDeviceToken(@Body body: RequestBody): Observable<BaseResult<Any>>
    //获取vivo状态
    @GET("/app/api/rule/vivo")
    fun getVIVOStatus(): Observable<BaseResult<Any>>

    //分享动态接口 统计动态分享量
    @POST("/app/api/mood/shares")
    fun shares(@Body body: RequestBody): Observable<BaseResult<Any>>

    /**
     * The paged queries do not share one argument order. getNew, getHot, getFollow and this method
     * take current, pageSize, userId, while getFriends, getBlackList, getUnreadMsg, getAccept and
     * getSend put userId first. All of these are Int, so swapped arguments still compile.
     */
    @GET("/app/api/mood/self")
    fun getMoodSelf(@Query("current") current: Int, @Query("pageSize") pageSize: Int, @Query("userId") userId: Int): Observable<BaseResult<Any>>
    //删除动态
    @POST("/app/api/mood/delete")
    fun delMood(@Body body: RequestBody): Observable<BaseResult<Any>>
    //获取好友列表
    @GET("/app/api/user/fllow/freinds")
    fun getFriends(@Query("userId") userId: Int, @Query("current") current: Int, @Query("pageSize") pageSize: Int, @Query("type") type: String, @Query("search") search: String): Observable<BaseResult<Any>>
    //获取黑名单列表
    @GET("/app/api/user/fllow/block")
    fun getBlackList(@Query("userId") userId: Int, @Query("current") current: Int, @Query("pageSize") pageSize: Int): Observable<BaseResult<Any>>
    //获取签名标签
    @GET("/app/api/user/tag/list")
    fun getTag(@Query("userId") userId: Int): Observable<BaseResult<Any>>
    //获取评论未读数量
    @GET("/app/api/mood/comment/unread")
    fun msgUnreadCount(@Query("userId") userId: Int): Observable<BaseResult<Any>>
    //获取评论列表
    @GET("/app/api/mood/comment/pageUnread")
    fun getUnreadMsg(@Query("userId") userId: Int, @Query("current") current: Int, @Query("pageSize") pageSize: Int): Observable<BaseResult<Any>>
    //评论动态
    @POST("/app/api/mood/comment/save")
    fun comments(@Body body: RequestBody): Observable<BaseResult<Any>>
    //修改手机号
    @POST("/app/api/user/modifyTel")
    fun updateTele(@Body body: RequestBody): Observable<BaseResult<Any>>
    //单条评论标记已读
    @POST("/app/api/mood/comment/oneUnread")
    fun readMsg(@Body body: RequestBody): Observable<BaseResult<Any>>
    //批量评论标记已读
    @POST("/app/api/mood/comment/batchUnread")
    fun readCountMsg(@Body body: RequestBody): Observable<BaseResult<Any>>
    //获取动态详情
    @GET("/app/api/mood/detail")
    fun getMoodDetails(@Query("moodId") moodId: Int, @Query("userId") userId: Int): Observable<BaseResult<Any>>
    //动态反馈
    @POST("/app/api/report/add")
    fun feedback(@Body body: RequestBody): Observable<BaseResult<Any>>
    //获取用户配置和聊天状态
    @GET("/app/api/user/config/chatStatus")
    fun chatStatus(@Query("userId") userId: Int): Observable<BaseResult<Any>>
    //保存标签
    @POST("/app/api/user/tag/save")
    fun saveTag(@Body body: RequestBody): Observable<BaseResult<Any>>
    //删除评论
    @POST("/app/api/mood/comment/delete")
    fun delCommend(@Body body: RequestBody): Observable<BaseResult<Any>>

    //摇一摇接口
    @POST("/app/api/common/shake")
    fun shake(@Body body: RequestBody): Observable<BaseResult<Any>>
    //未读收到小纸条数量
    @GET("/app/api/flyer/unread")
    fun newFly(@Query("userId") userId: Int): Observable<BaseResult<Any>>
    //获取小纸条接收列表
    @GET("/app/api/flyer/accept")
    fun getAccept(@Query("userId") userId: Int, @Query("current") current: Int, @Query("pageSize") pageSize: Int): Observable<BaseResult<Any>>
    //删除小纸条
    @POST("/app/api/flyer/del")
    fun delFly(@Body body: RequestBody): Observable<BaseResult<Any>>
    //消息面板
    @GET("/app/api/message/panel")
    fun msgChat(@Query("userId") userId: Int): Observable<BaseResult<Any>>
    //获取所有小纸条
    @GET("/app/api/flyer/acceptAll")
    fun getAcceptAll(@Query("userId") userId: Int): Observable<BaseResult<Any>>
    //获取小纸条已发送
    @GET("/app/api/flyer/out")
    fun getSend(@Query("userId") userId: Int, @Query("current") current: Int, @Query("pageSize") pageSize: Int): Observable<BaseResult<Any>>
    //小纸条批量读取
    @GET("/app/api/flyer/batchRead")
    fun readManyFly(@Query("userId") userId: Int): Observable<BaseResult<Any>>
    //发送小纸条
    @POST("/app/api/flyer/fly")
    fun fly(@Body body: RequestBody): Observable<BaseResult<Any>>
    //释放小纸条
    @GET("/app/api/flyer/forward")
    fun flyOut(@Query("userId") userId: Int, @Query("id") id: Int): Observable<BaseResult<Any>>

    /**
     * This GET takes three Int ids of the same type, so the argument order decides which id lands
     * in which parameter.
     */
    @GET("/app/api/flyer/imPush")
    fun imPush(@Query("userId") userId: Int, @Query("flyId") flyId: Int, @Query("targetUserId") targetUserId: Int): Observable<BaseResult<Any>>

    //获取足迹列表
    @GET("/app/api/userFoot/page")
    fun stepList(@Query("userId") userId: Int): Observable<BaseResult<Any>>
    //关注用户
    @POST("/app/api/user/fllow/option")
    fun followOption(@Body body: RequestBody): Observable<BaseResult<Any>>
    //上传step
    @POST("/app/api/userFoot/refresh")
    fun uploadStep(@Body body: RequestBody): Observable<BaseResult<Any>>
    //发现接口
    @POST("/app/api/common/found")
    fun found(@Body body: RequestBody): Observable<BaseResult<Any>>
    //获取用户配置
    @GET("/app/api/user/config/info")
    fun getConfig(@Query("userId") userId: Int): Observable<BaseResult<Any>>
    //更新配置信息
    @POST("/app/api/user/config/update")
    fun updateConfig(@Body body: RequestBody): Observable<BaseResult<Any>>
    //获取protocol
    @GET("/app/api/rule/reg")
    fun protocol(): Observable<BaseResult<Any>>
    //获取资产
    @GET("/app/api/user/asserts")
    fun getAsserts(@Query("userId") userId: Int): Observable<BaseResult<Any>>
    //账户注销
    @POST("/app/api/user/cancle")
    fun accountClean(@Body body: RequestBody): Observable<BaseResult<Any>>
    //获取验证码
    @POST("/app/common/sms/reg")
    fun getCode(@Body body: RequestBody): Observable<BaseResult<Any>>
    //绑定手机号
    @POST("/app/user/login/bindTel")
    fun bindTel(@Body body: RequestBody): Observable<BaseResult<Any>>
    //获取好友面板
    @GET("/app/api/user/fllow/freindsPanel")
    fun freindsPanel(@Query("userId") userId: Int): Observable<BaseResult<Any>>
    //登录
    @POST("/app/user/login/bytel")
    fun login(@Body body: RequestBody): Observable<BaseResult<Any>>

    //用户信息
    @GET("/app/api/user/info")
    fun getUserInfo(@Query("userId") userId: Int): Observable<BaseResult<Any>>
    //批量转化Easemob
    @POST("/app/api/user/groupSimpleInfo")
    fun getEasemobByInfos(@Body body: RequestBody): Observable<BaseResult<Any>>

    //上报定位
    @GET("/app/api/common/online")
    fun online(@Query("userId") userId: Int, @Query("lng") lng: Int, @Query("lat") lat: Int): Observable<BaseResult<Any>>

    //获取背景图
    @GET("/app/api/common/appPic")
    fun appBg(): Observable<BaseResult<Any>>
    //设置聊天开关
    @POST("/app/api/user/config/setChat")
    fun setChat(@Body body: RequestBody): Observable<BaseResult<Any>>
    //获取问题
    @GET("/app/api/rule/question")
    fun question(): Observable<BaseResult<Any>>

    /**
     * userId and viewUserId are both Int query parameters, so passing them in the wrong order
     * would not be caught when compiling.
     */
    @GET("/app/api/user/header")
    fun userHeader(@Query("userId") userId: Int, @Query("viewUserId") viewUserId: Int): Observable<BaseResult<Any>>

    /**
     * Unlike the numeric ids elsewhere, the target is a String query parameter. Kotlin's non-null
     * type means Retrofit always adds it to the query.
     */
    @GET("/app/api/user/intimacy")
    fun intimacy(@Query("userId") userId: Int, @Query("targetUserEasemob") targetUserEasemob: String): Observable<BaseResult<Any>>

}
