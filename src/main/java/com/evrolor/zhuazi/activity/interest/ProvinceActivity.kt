/*
 * Lists provinces from ProvinceHelp.readJson and, on a tap, opens CityActivity with that
 * province's city list. The adapter is built on the same list the click handler indexes, so row
 * positions match entries.
 */
package com.evrolor.zhuazi.activity.interest

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.adapter.ProvinceAdapter
import com.evrolor.zhuazi.bean.ProvinceBean
import com.evrolor.zhuazi.common.ProvinceHelp

import java.io.Serializable
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_province.*

class ProvinceActivity : BaseActivity() {

    lateinit var datas: ArrayList<ProvinceBean>
    lateinit var adapter: ProvinceAdapter

    override fun setLayoutId(): Int {
        return R.layout.activity_province
    }

    override fun initData() {
        super.initData()
        topBack(top_bar_left_btn)
        // Must run before the adapter is built, since both the adapter and the click handler use
        // this list.
        datas = ProvinceHelp.readJson()
        adapter = ProvinceAdapter(R.layout.item_province, datas)
        recycler_view.layoutManager = LinearLayoutManager(this@ProvinceActivity)
        recycler_view.adapter = adapter
        adapter.bindToRecyclerView(recycler_view)
        // Open the city list of the tapped province
        adapter.setOnItemClickListener { _, _, position ->
            val city = datas[position].city
            val intent = Intent(this, CityActivity::class.java)
            // Casting picks the putExtra overload taking Serializable, so the list is sent under
            // the key "city".
            intent.putExtra("city", city as Serializable)
            baseStartActivity(intent)
        }
    }

}
