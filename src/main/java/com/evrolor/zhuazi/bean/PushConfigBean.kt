/*
 * Holds follow, comment, likes and userId values, all typed as String, not numbers.
 */
package com.evrolor.zhuazi.bean

class PushConfigBean {

    /**
     * follow : 0
     * comment : 0
     * userId : 15
     * likes : 0
     */

    lateinit var follow: String
    lateinit var comment: String
    lateinit var userId: String
    lateinit var likes: String
}
