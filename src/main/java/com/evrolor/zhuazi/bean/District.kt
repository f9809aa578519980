/*
 * A serializable district record, linked to its city through cityid.
 */
package com.evrolor.zhuazi.bean

import java.io.Serializable

class District: Serializable {
    var cityid = -1//市ID
    var districtid = -1 //区ID
    lateinit var districtname:String //区名
}
