/*
 * A serializable city record holding its IDs and its nested district list.
 */
package com.evrolor.zhuazi.bean

import java.io.Serializable

class City:Serializable {
    lateinit var cityname:String //市名
    var cityid = -1 //市ID
    var provinceid = -1 //省份ID
    lateinit var district:List<District>
}
