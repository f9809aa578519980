package com.evrolor.zhuazi.activity.interest

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.adapter.CityAdapter
import com.evrolor.zhuazi.bean.City
import kotlinx.android.synthetic.main.activity_province.*

class CityActivity : BaseActivity() {
    lateinit var adapter: CityAdapter
    lateinit var datas: ArrayList<City>

    override fun setLayoutId(): Int = R.layout.activity_province
    override fun initData() {
        super.initData()

        topBack(top_bar_left_btn)

        datas = ArrayList()
        // A missing "city" extra fails this cast, since null cannot become a non-null List. datas
        // is the list the adapter shows.
        datas.addAll(intent.getSerializableExtra("city") as List<City>)
        adapter = CityAdapter(R.layout.item_province, datas)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
        adapter.bindToRecyclerView(recycler_view)
        // The city name is sent under the key "area", the same key AreaActivity uses for a
        // district name.
        adapter.setOnItemClickListener { _, _, position ->
            baseStartActivity(Intent(this, PublishActivity::class.java).putExtra("area", datas[position].cityname))
        }
    }
}
