/*
 * Binds each City in the list to its row: the row's HorizontalContentView with id container gets
 * the city's cityname as its title, in a layout given by layoutResId.
 */
package com.evrolor.zhuazi.adapter

import com.evrolor.mylibrary.R
import com.evrolor.zhuazi.bean.City
import com.evrolor.zhuazi.customView.HorizontalContentView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CityAdapter(layoutResId:Int,data:List<City>?) : BaseQuickAdapter<City, BaseViewHolder>(layoutResId,data) {
    override fun convert(helper: BaseViewHolder?, item: City?) {
        val view = helper!!.getView<HorizontalContentView>(R.id.container)
        view.setTitle(item!!.cityname)
    }
}
