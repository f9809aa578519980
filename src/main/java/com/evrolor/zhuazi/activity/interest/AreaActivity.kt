package com.evrolor.zhuazi.activity.interest

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.adapter.AreaAdapter
import com.evrolor.zhuazi.bean.District
import kotlinx.android.synthetic.main.activity_area.*

class AreaActivity : BaseActivity() {
    lateinit var adapter: AreaAdapter
    lateinit var datas: ArrayList<District>

    override fun setLayoutId(): Int = R.layout.activity_area
    override fun initData() {
        super.initData()

        topBack(top_bar_left_btn)

        datas = ArrayList()
        // A missing "area" extra fails this cast and ends the screen, since null cannot become a
        // non-null List. The items are copied into the list the adapter shows.
        datas.addAll(intent.getSerializableExtra("area") as List<District>)
        adapter = AreaAdapter(R.layout.item_province, datas)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
        adapter.bindToRecyclerView(recycler_view)
        // position indexes datas, the adapter's own list, and the district name goes to
        // PublishActivity as "area".
        adapter.setOnItemClickListener { _, _, position ->
            baseStartActivity(Intent(this, PublishActivity::class.java).putExtra("area", datas[position].districtname))
        }
    }
}
