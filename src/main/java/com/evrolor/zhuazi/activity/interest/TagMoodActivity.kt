/*
 * Lets the user choose up to two mood tags and returns them to PublishActivity. The starting
 * selection arrives in the "tags" extra. The presenter's getTag result comes back through setTag,
 * which fills the recommended and custom lists. Tapping an item in either list appends it to the
 * shared selection list. Adding typed text goes through saveTag, and saveSuccess then reloads the
 * lists. Closing or pressing back sends the selection back under the same "tags" key.
 */
package com.evrolor.zhuazi.activity.interest

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrolor.mylibrary.utils.DpUtil
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpActivity
import com.evrolor.zhuazi.adapter.SelectMoodAdapter
import com.evrolor.zhuazi.adapter.TagMoodAdapter
import com.evrolor.zhuazi.bean.TagMoodBean
import com.evrolor.zhuazi.presenter.TagMoodContract
import com.evrolor.zhuazi.presenter.TagMoodPresenter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager

class TagMoodActivity : BaseMvpActivity(), TagMoodContract.View {
    /**
     * The presenter holds this activity as its view; getMPresenter hands the same instance to the
     * base class.
     */
    private val mPresenter= TagMoodPresenter(this)

    override fun getMPresenter(): TagMoodPresenter {
        return mPresenter
    }

    private lateinit var historyAdapter:TagMoodAdapter
    private lateinit var historyDatas:List<TagMoodBean>

    private lateinit var tuiJianAdapter: TagMoodAdapter
    private lateinit var tuiJianDatas:ArrayList<TagMoodBean>

    private lateinit var selfAdapter: TagMoodAdapter
    private lateinit var selfDatas:ArrayList<TagMoodBean>

    private lateinit var selecteAdapter: SelectMoodAdapter
    /**
     * Created eagerly and never reassigned, so the selection adapter and every click handler share
     * this one list.
     */
    private var selecteDatas=ArrayList<TagMoodBean>()
    override fun initView() {
        super.initView()
        val height = DpUtil.getScreenSizeHeight(this)
        val view = findViewById<LinearLayoutCompat>(R.id.container_content)
        // Integer arithmetic divides before multiplying, giving three quarters of the screen
        // height; for example 1920 becomes 480 * 3 = 1440.
        view.layoutParams.height=height/4*3
    }

    override fun initClickListener() {
        super.initClickListener()
        findViewById<TextView>(R.id.close_btn).setOnClickListener {
            backResult()
        }
        findViewById<TextView>(R.id.add_btn).setOnClickListener {
            // An empty or null field shows a toast and stops before any presenter call.
            if (findViewById<AppCompatEditText>(R.id.et_mood).text.isNullOrEmpty()){
                ToastUtils.show(this,"请填写心情")
                return@setOnClickListener
            }
            mPresenter.saveTag(findViewById<AppCompatEditText>(R.id.et_mood).text.toString())

        }
    }

    override fun initData() {
        super.initData()
        mPresenter.getTag()
        //selecte
        selecteDatas.clear()
        // The incoming list is copied into the existing list rather than replacing it, so the
        // adapter built next shows it; the cast fails if the extra is missing.
        selecteDatas.addAll(intent.getSerializableExtra("tags") as ArrayList<TagMoodBean>)
        selecteAdapter= SelectMoodAdapter(R.layout.item_select_tag_mood,selecteDatas)
        // Wrapping rows with vertical scrolling turned off lets the chips lay out at full height
        // inside the page.
        findViewById<RecyclerView>(R.id.selecte_recycler).layoutManager=object :FlexboxLayoutManager(this,FlexDirection.ROW,FlexWrap.WRAP){
            override fun canScrollVertically(): Boolean {
               return false
            }
        }
        findViewById<RecyclerView>(R.id.selecte_recycler).adapter=selecteAdapter
        selecteAdapter.setOnChildDelListener(object :SelectMoodAdapter.OnChildDelListener{
            override fun onChildDelListener(view: View, position: Int) {
                // The position comes from the adapter's delete callback, and the full refresh
                // redraws the remaining chips.
                selecteDatas.removeAt(position)
                selecteAdapter.notifyDataSetChanged()
            }
        })

        //history
        historyAdapter= TagMoodAdapter(R.layout.item_tag_mood,ArrayList<TagMoodBean>().also {
            // The also block keeps a field reference to the very list the adapter displays, so
            // later edits to the field change what is shown.
            historyDatas=it
        })
        findViewById<RecyclerView>(R.id.history_recycler).layoutManager=object :FlexboxLayoutManager(this,FlexDirection.ROW,FlexWrap.WRAP){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.history_recycler).adapter=historyAdapter

        //推荐
        tuiJianAdapter=TagMoodAdapter(R.layout.item_tag_mood,ArrayList<TagMoodBean>().also {
            tuiJianDatas=it
        })
        findViewById<RecyclerView>(R.id.tuijian_recycler).layoutManager=object :FlexboxLayoutManager(this,FlexDirection.ROW,FlexWrap.WRAP){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.tuijian_recycler).adapter=tuiJianAdapter
        // The size check runs before the add, so a third pick shows a toast and leaves the
        // selection unchanged.
        tuiJianAdapter.setOnItemClickListener { adapter, view, position ->
            if (selecteDatas.size==2){
                ToastUtils.show(this,"最多可选2个")
                return@setOnItemClickListener
            }
            // The tapped bean object itself is added to the selection, not a copy.
            selecteDatas.add(tuiJianDatas[position])
            selecteAdapter.notifyDataSetChanged()
        }

        //自定义
        selfAdapter=TagMoodAdapter(R.layout.item_tag_mood,ArrayList<TagMoodBean>().also {
            selfDatas=it
        })
        findViewById<RecyclerView>(R.id.self_recycler).layoutManager=object :FlexboxLayoutManager(this,FlexDirection.ROW,FlexWrap.WRAP){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.self_recycler).adapter=selfAdapter
        selfAdapter.setOnItemClickListener { adapter, view, position ->
            if (selecteDatas.size==2){
                ToastUtils.show(this,"最多可选2个")
                return@setOnItemClickListener
            }
            selecteDatas.add(selfDatas[position])
            selecteAdapter.notifyDataSetChanged()
        }

    }

    override fun saveSuccess() {
        ToastUtils.show(this,"添加成功")
        // The field is cleared so the next entry starts empty.
        findViewById<AppCompatEditText>(R.id.et_mood).text!!.clear()
        // Reloading makes the newly saved tag appear in the custom list.
        mPresenter.getTag()
    }


    /**
     * The first argument fills the recommended list and the second fills the custom list. Clearing
     * and refilling keeps the list objects bound to the adapters.
     */
    override fun setTag(plats: ArrayList<TagMoodBean>, list: ArrayList<TagMoodBean>) {
        tuiJianDatas.clear()
        tuiJianDatas.addAll(plats)
        tuiJianAdapter.notifyDataSetChanged()

        selfDatas.clear()
        selfDatas.addAll(list)
        selfAdapter.notifyDataSetChanged()
    }

    override fun setLayoutId(): Int =R.layout.activity_tag_mood

    private fun backResult(){
        // selecteDatas is an ArrayList and so can be put as a serializable extra under the same
        // key that initData reads.
        val intent=Intent(this,PublishActivity::class.java).putExtra("tags",selecteDatas)
        baseResultActivity(intent)
    }

    /**
     * Back is handled like the close button, and the default back behaviour is never called.
     */
    override fun onBackPressed() {
        backResult()
    }
}
