/*
 * Lets the user compose and publish a post with text, up to nine pictures, a located or chosen
 * place, mood tags and a visibility level, then sends them in one request. The flow layout holds
 * the location tab at index 0, then one view per selected tag, then the add-tag tab as its last
 * child. The picture grid reads `paths`, which keeps an "add" entry at its end. Picker, visibility
 * and tag results return through onActivityResult under request codes 1, 2 and 3, and publish()
 * reads the shared fields `paths`, `tags`, `position` and `viewProps` to build the body.
 * initClickListener needs the flow layout that initView builds, because it takes the layout's last
 * child as the add-tag tab.
 */
package com.evrolor.zhuazi.activity.interest

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.location.Geocoder
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.get
import androidx.recyclerview.widget.GridLayoutManager
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.base.BaseActivity
import com.evrolor.mylibrary.net.BaseObserver
import com.evrolor.mylibrary.net.BaseResult
import com.evrolor.mylibrary.net.HttpHelp
import com.evrolor.mylibrary.net.RetrofitFactory
import com.evrolor.mylibrary.utils.ImageFileUtil
import com.evrolor.mylibrary.utils.SPUtil
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.GPSStracker
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.mine.setting.SecretShowActivity
import com.evrolor.zhuazi.adapter.FeedbackAdapter
import com.evrolor.zhuazi.bean.TagMoodBean
import com.evrolor.zhuazi.common.GridSpacingItemDecoration
import com.evrolor.zhuazi.common.ImagePreviewHelp
import com.evrolor.zhuazi.common.MatisseUtil
import com.evrolor.zhuazi.customView.FlowLayout
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.umeng.analytics.MobclickAgent
import com.zhihu.matisse.Matisse
import java.io.IOException
import java.util.HashMap
import java.util.UUID
import kotlinx.android.synthetic.main.activity_publish.*
import kotlinx.android.synthetic.main.layout_location_tab.*
import org.json.JSONObject

class PublishActivity : BaseActivity() {
    /**
     * Visibility level sent as "viewProps": setStatusText labels 0, 1 and 2, and the value is sent
     * to SecretShowActivity and replaced by its result under request code 2.
     */
    private var viewProps = 0
    /**
     * Placeholder shown on the location tab while no place is set; publish() sends an empty "pos"
     * instead of it.
     */
    private val posiStr = "点击定位"
    var position: String = posiStr
    lateinit var adapter: FeedbackAdapter
    /**
     * Grid entries: uploaded picture URLs followed by the "add" entry that initData and uploadPic
     * keep last, so the picture count is paths.size - 1.
     */
    lateinit var paths: MutableList<String>
    lateinit var tags: ArrayList<TagMoodBean>
    private val maxSize = 9
    /**
     * Recomputed as paths.size - 1 on each add click and each delete.
     */
    private var currentSize = 0

    override fun setLayoutId(): Int = R.layout.activity_publish

    /**
     * Handles results by request code: 1 for picked images, 2 for the visibility level and 3 for
     * the tag list; any result that is not RESULT_OK is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Picked Uris become file paths; when no Qiniu token is cached, the token is fetched
            // first and the upload runs from its success callback.
            val result = Matisse.obtainResult(data)!!
            val picPaths = ArrayList<String>()
            result.map {
                picPaths.add(ImageFileUtil.getFilePath(this, it))
            }
            if (TextUtils.isEmpty(App.getQiniuToken())) {
                getQiniuToken(picPaths)
            } else uploadPic(picPaths)
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            viewProps = data?.getIntExtra("viewProps", 0)!!
            setStatusText(viewProps)
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            val tagLayout = findViewById<FlowLayout>(R.id.flow_layout)
            // Old tag views sit at indices 1 to tags.size, so they are removed before tags is
            // cleared; with 2 old tags this removes children 1 and 2 and leaves the location tab
            // and the add-tag tab.
            tagLayout.removeViews(1, tags.size)
            tags.clear()
            tags.addAll(data!!.getSerializableExtra("tags") as List<TagMoodBean>)
            // Tag views go after the location tab at index 0
            var index = 1
            tags.forEach { item ->
                val tag = LayoutInflater.from(this)
                    .inflate(R.layout.item_select_tag_mood, container, false)
                val moodTextTv = tag.findViewById<TextView>(R.id.mood_text)
                moodTextTv.text = item.content
                val delTagIv = tag.findViewById<ImageView>(R.id.mood_del_tag)
                // Removing both the bean and its view keeps tags.size equal to the number of tag
                // views, which the removal above relies on.
                delTagIv.setOnClickListener {
                    tags.remove(item)
                    flow_layout.removeView(tag)
                }
                flow_layout.addView(tag, index)
                index++
            }
        }
    }

    /**
     * On success the token is stored under "qiniuToken" and the same picture list is uploaded;
     * onError does nothing.
     */
    private fun getQiniuToken(pics: MutableList<String>) {
        HttpHelp.httpRequest(RetrofitFactory.getApiService().getQiniuToken(), object :
            BaseObserver<BaseResult<Any>>() {
            override fun onError(code: Int) {
            }

            override fun onSuccess(response: Any?, msg: Any?) {
                Log.e("main", "获取七牛token成功")
                SPUtil.put(this@PublishActivity, "qiniuToken", response.toString())
                uploadPic(pics)
            }
        })
    }

    @SuppressLint("LongLogTag")
    private fun uploadPic(pics: MutableList<String>) {
        showLoading()
        val uploadManager = UploadManager()
        val allPic = ArrayList(pics)
        try {
            pics.forEach {
                val name = UUID.randomUUID().toString().replace("-", "")
                uploadManager.put(
                    it,
                    "images/" + App.getUserId() + "/" + name + ".png",
                    App.getQiniuToken(),
                    object : UpCompletionHandler {
                        override fun complete(key: String?, info: ResponseInfo?, res: JSONObject?) {
                            Log.e("七牛 = ", "key = $key , info = $info , res = $res")
                            // On success the URL is inserted before the "add" entry, so ["a",
                            // "add"] becomes ["a", url, "add"]. Success and failure both count the
                            // file as finished below.
                            if (info?.isOK == true) {
                                // Insert the uploaded url before the trailing "add" item
                                val lastPath = paths[paths.size - 1]
                                paths.removeAt(paths.size - 1)
                                paths.add("http://images.sample.example/$key")
                                Log.e("upload url = ", "http://images.sample.example/$key")
                                paths.add(lastPath)
                                adapter.notifyDataSetChanged()
                            } else {
                                ToastUtils.show(this@PublishActivity, "上传图片失败")
                            }
                            allPic.remove(it)
                            if (allPic.size == 0) {
                                dismissLoading()
                            }
                        }
                    }, null
                );
            }
        } catch (e: Exception) {
            // Only exceptions thrown while queuing uploads land here; failures reported to a
            // callback show their own toast.
            dismissLoading()
            ToastUtils.show(this, "上传图片失败")
        }
    }

    /**
     * Order matters: the location tab must be added first to be child 0, and the add-tag tab last.
     */
    override fun initView() {
        super.initView()
        setStatusText(viewProps)
        initLocation()
        initTags()
    }

    /**
     * Clears the flow layout and adds the location tab. Tapping the tab while it shows the
     * placeholder starts locating, unless a lookup is already running. Tapping it after a place is
     * set opens ProvinceActivity instead.
     */
    private fun initLocation() {
        if (flow_layout != null) {
            flow_layout.removeAllViews()
        }
        val tag = LayoutInflater.from(this)
            .inflate(R.layout.layout_location_tab, container, false)
        val locationTv = tag.findViewById<TextView>(R.id.tv_location)
        locationTv.text = position
        val delIv = tag.findViewById<ImageView>(R.id.iv_del)
        // The delete icon resets the tab to the placeholder and hides itself.
        delIv.setOnClickListener {
            position = posiStr
            iv_location.setImageResource(R.mipmap.icon_loca_load)
            val iv = tag.findViewById<ImageView>(R.id.iv_del)
            iv.visibility = View.GONE
            val tv = tag.findViewById<TextView>(R.id.tv_location)
            tv.text = position
        }
        tag.setOnClickListener {
            if (position == posiStr) {
                if (locationTv.text.toString() != "定位中") {
                    setRotateAnim()
                }
            } else {
                this.baseStartActivity(Intent(this, ProvinceActivity::class.java))
            }
        }
        flow_layout.addView(tag)
    }

    /**
     * Starts with an empty tag list and appends the add-tag tab, which initClickListener and
     * request code 3 expect to be the last child.
     */
    private fun initTags() {
        tags = ArrayList<TagMoodBean>()
        tags.forEach { item ->
            val tag = LayoutInflater.from(this)
                .inflate(R.layout.item_select_tag_mood, container, false)
            val moodTextTv = tag.findViewById<TextView>(R.id.mood_text)
            moodTextTv.text = item.content
            val delTagIv = tag.findViewById<ImageView>(R.id.mood_del_tag)
            delTagIv.setOnClickListener {
                tags.remove(item)
                flow_layout.removeView(tag)
            }
            flow_layout.addView(tag)
        }

        val tag = LayoutInflater.from(this)
            .inflate(R.layout.layout_add_mood_tag_tab, container, false)
        flow_layout.addView(tag)
    }

    override fun initData() {
        super.initData()
        paths = ArrayList()
        // "add" is the grid's add button and stays the last entry.
        paths.add("add")
        adapter = FeedbackAdapter(R.layout.item_feedback_pic, paths)
        pub_recycler_view.layoutManager = GridLayoutManager(this, 4)
        pub_recycler_view.addItemDecoration(GridSpacingItemDecoration(4, 10, false))
        pub_recycler_view.adapter = adapter
        adapter.setOnClickAddListener(object : FeedbackAdapter.OnClickAddListener {
            // position is the tapped grid index. With 9 pictures, tapping the last item shows the
            // limit toast. With no pictures, the picker allows 9. With 3 pictures, tapping "add"
            // allows 6 more, and tapping a picture previews it.
            override fun onClickAddListener(v: View, position: Int) {
                currentSize = paths.size - 1
                if (maxSize == currentSize && position == paths.size - 1) {
                    ToastUtils.show(this@PublishActivity, "最多只能选择${maxSize}张")
                    return
                }
                val size = maxSize - currentSize
                if (currentSize == 0) {
                    MatisseUtil.show(this@PublishActivity, maxSize, 1)
                } else if (currentSize > 0) {
                    if (position == paths.size - 1) {
                        MatisseUtil.show(this@PublishActivity, size, 1)
                    } else {
                        // A view over paths without the "add" entry, so preview indices match
                        // picture indices.
                        val list = paths.subList(0, paths.size - 1)
                        ImagePreviewHelp.showBigImage(this@PublishActivity, position, list)
                    }
                }
            }

        })
        adapter.setOnClickDelListener(object : FeedbackAdapter.OnClickDelListener {
            override fun onClickDelListener(v: View, position: Int) {
                // Removes the tapped entry and recomputes the picture count.
                paths.removeAt(position)
                adapter.notifyDataSetChanged()
                currentSize = paths.size - 1

            }

        })
    }

    /**
     * Spins the location icon, sets the in-progress text that the tab's click handler checks, and
     * requests a fix from GPSStracker; a null location takes the failure branch.
     */
    private fun setRotateAnim() {
        val rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim)
        // Child 0 of the flow layout is the location tab.
        val tag = flow_layout[0]
        val locationIV = tag.findViewById<ImageView>(R.id.iv_location)
        iv_location.setImageResource(R.mipmap.icon_loca_load)
        locationIV.startAnimation(rotateAnim)
        tv_location.text = "定位中"
        val gpsStracker = GPSStracker(applicationContext!!)
        val location = gpsStracker.getLocation()

        if (location != null) {
            Log.e("location ", location.longitude.toString())
            Log.e("location ", location.latitude.toString())
            // Geocoder lookup blocks, so it runs off the main thread; view updates are posted back
            // through the view after 1500 ms. Up to 5 results are asked for, and only the first
            // one's locality is used. Without one (no result, no locality, no service) the tab
            // goes back to the placeholder, as when no fix is had.
            object : Thread() {
                override fun run() {
                    val gc = Geocoder(this@PublishActivity)
                    val listResult = try {
                        gc.getFromLocation(location.latitude, location.longitude, 5)
                    } catch (e: IOException) {
                        null
                    }
                    var addressStr: String? = null

                    if (listResult != null && listResult.size > 0) {
                        val address = listResult[0]
                        addressStr = address.locality
                        Log.e("location address", addressStr.toString())
                    }
                    // position is written on the worker thread, and the posted block only copies
                    // it to the view.
                    position = addressStr ?: posiStr
                    locationIV.postDelayed({
                        tv_location.text = position
                        iv_location.clearAnimation()
                        iv_location.setImageResource(R.mipmap.icon_local)
                        iv_del.visibility = View.VISIBLE

                    }, 1500)
                }
            }.start()

        } else {
            Log.e("location", "获取位置失败")
            // On failure, after the same 1500 ms delay, the tab shows the placeholder again and
            // the icon stops spinning.
            locationIV.postDelayed({
                position = posiStr
                iv_location.setImageResource(R.mipmap.icon_local)
                tv_location.text = position
                iv_location.clearAnimation()
                iv_del.visibility = View.VISIBLE
            }, 1500)
        }

    }

    /**
     * Reads the chosen place from the "area" extra. An empty value shows the in-progress text,
     * which publish() then sends as an empty "pos".
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        position = intent?.getStringExtra("area")!!
        if (position.isEmpty()) {
            position = "定位中"
        }
        tv_location.text = position
        iv_location.setImageResource(R.mipmap.icon_local)
    }

    /**
     * The back button and the system back both open the exit dialog, the right button publishes,
     * and secret_btn starts request 2. The last flow child, the add-tag tab, sends the current
     * tags with request 3.
     */
    override fun initClickListener() {
        super.initClickListener()
        topBack(top_bar_left_btn)
        top_bar_left_btn.setOnClickListener { dialogExit() }
        top_bar_right_btn.setOnClickListener { publish() }
        secret_btn.setOnClickListener {
            val intent = Intent(this, SecretShowActivity::class.java)
                .putExtra("viewProps", viewProps)
            this@PublishActivity.baseStartActivity(intent, 2)
        }

        flow_layout[flow_layout.childCount - 1].setOnClickListener {
            val intent = Intent(this, TagMoodActivity::class.java)
                .putExtra("tags", tags)
            this@PublishActivity.baseStartActivity(intent, 3)
        }
    }

    /**
     * Joins tag contents with commas, so tags "a" and "b" give "a,b" and no tags give "".
     */
    private fun getTagString(): String {
        val list = ArrayList<String>()
        if (tags.size != 0) {
            tags.forEach {
                list.add(it.content)
            }
        }
        return list.joinToString(",")
    }

    /**
     * Builds the body from viewProps, content, pics, pos and tag. On success it logs the
     * "send_fun" event, shows the server message and finishes; onError does nothing.
     */
    private fun publish() {
        val map = HashMap<String, Any>()
        map["viewProps"] = viewProps
        map["content"] = ed_content.text.toString()
        // The pictures without the trailing "add" entry; paths keeps it for the grid.
        map["pics"] = paths.dropLast(1)
        // The placeholder and the in-progress text both mean no place, so position itself becomes
        // "" before sending.
        if (position == posiStr || position == "定位中") position = ""
        map["pos"] = position
        map["tag"] = getTagString()

        HttpHelp.httpRequest(
            RetrofitFactory.getApiService().publishMood(HttpHelp.convertMapToBody(map)),
            object : BaseObserver<BaseResult<Any>>() {
                override fun onError(code: Int) {
                }

                override fun onSuccess(response: Any?, msg: Any?) {
                    MobclickAgent.onEvent(this@PublishActivity, "send_fun")
                    ToastUtils.show(this@PublishActivity, msg.toString())
                    finishActivity()
                }

            })
    }

    /**
     * Values other than 0, 1 and 2 leave the label unchanged.
     */
    private fun setStatusText(viewProps: Int) {
        when (viewProps) {
            0 -> secret_btn.setRightContent("广场可见")
            1 -> secret_btn.setRightContent("关注可见")
            2 -> secret_btn.setRightContent("自己可见")

        }
    }

    /**
     * super is not called, so the system back key goes through the exit dialog and never finishes
     * the activity directly.
     */
    override fun onBackPressed() {
        dialogExit()
    }

    /**
     * "close" only dismisses the dialog, while cancel_btn dismisses it and finishes the activity,
     * discarding the draft.
     */
    private fun dialogExit() {
        val exit = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_publish_msg, null)
        exit.setView(view)
        val dialog = exit.create()
        view.findViewById<TextView>(R.id.close).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            dialog.dismiss()
            finishActivity()
        }
        dialog.show()
    }
}
