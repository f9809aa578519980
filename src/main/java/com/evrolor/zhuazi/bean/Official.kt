/*
 * Holds content and time text; neither has a default value.
 */
package com.evrolor.zhuazi.bean

class Official {
    lateinit var content: String
    lateinit var time: String
}
