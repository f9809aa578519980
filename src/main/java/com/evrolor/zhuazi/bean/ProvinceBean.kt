/*
 * Holds one province's numeric id, name and list of cities; the id starts at -1 until data sets
 * it.
 */
package com.evrolor.zhuazi.bean

import java.io.Serializable

class ProvinceBean : Serializable {
    /**
     * city : [{"cityId":1,"cityName":"北京市","provinceId":1},{"cityId":2,"cityName":"昌平区","provinceId":1},{"cityId":3,"cityName":"朝阳区","provinceId":1},{"cityId":4,"cityName":"丰台区","provinceId":1},{"cityId":5,"cityName":"海淀区","provinceId":1},{"cityId":6,"cityName":"石景山区","provinceId":1},{"cityId":7,"cityName":"宣武区","provinceId":1},{"cityId":8,"cityName":"西城区","provinceId":1}]
     * provinceid : 1
     * provincename : 北京
     */

    var provinceid: Int = -1
    lateinit var provincename: String
    /**
     * Serializing this object also writes this list, so its City elements must be serializable
     * too.
     */
    lateinit var city: List<City>
}
