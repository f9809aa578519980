/*
 * Lets the user write feedback and attach up to nine pictures, which are uploaded to Qiniu storage
 * before submitting. paths backs the picture grid and keeps an "add" placeholder as its last
 * entry, which acts as the add button; uploaded URLs are inserted before it, and it is dropped
 * when the feedback is sent. Picking goes through MatisseUtil, and the chosen Uris come back in
 * onActivityResult, where they are turned into file paths and handed to uploadPic. The presenter
 * reports success through feedSuccess, which shows a toast and closes the screen.
 */
package com.evrolor.zhuazi.activity.mine.setting

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrolor.mylibrary.App
import com.evrolor.mylibrary.utils.ImageFileUtil
import com.evrolor.mylibrary.utils.ToastUtils
import com.evrolor.zhuazi.R
import com.evrolor.zhuazi.activity.base.BaseMvpActivity
import com.evrolor.zhuazi.adapter.FeedbackAdapter
import com.evrolor.zhuazi.common.GridSpacingItemDecoration
import com.evrolor.zhuazi.common.ImagePreviewHelp
import com.evrolor.zhuazi.common.MatisseUtil
import com.evrolor.zhuazi.presenter.FeedbackContract
import com.evrolor.zhuazi.presenter.FeedbackPresenter
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.zhihu.matisse.Matisse
import java.util.UUID

class FeedbackActivity : BaseMvpActivity(), FeedbackContract.View {

    /**
     * The presenter is built with this activity as its view, so callbacks such as feedSuccess land
     * here.
     */
    private val mPresenter = FeedbackPresenter(this)

    override fun getMPresenter(): FeedbackPresenter {
        return mPresenter
    }

    val maxSize = 9// 选择图像的最大数量
    var currentSize = 0// 当前图像数量

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is also the last argument given to MatisseUtil.show below; results other
        // than RESULT_OK are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val uris = Matisse.obtainResult(data)
            val picList = ArrayList<String>()
            uris!!.forEach {
                picList.add(ImageFileUtil.getFilePath(this, it))
            }

            uploadPic(picList)
        }
    }

    override fun initClickListener() {
        super.initClickListener()
        topBack(findViewById<AppCompatImageView>(R.id.top_bar_left_btn))
        val feedbackSubmit = findViewById<AppCompatButton>(R.id.feed_submit)
        feedbackSubmit.setOnClickListener {
            // 不含add占位图片
            getMPresenter().feedback(findViewById<EditText>(R.id.et_content).text.toString(),3, 0, ArrayList(paths.dropLast(1)))
        }
    }

    override fun feedSuccess() {
        ToastUtils.show(this@FeedbackActivity, "反馈成功")
        finishActivity()
    }

    //存放图片的路径集合
    lateinit var paths: ArrayList<String>
    //图片九宫格选择
    lateinit var adapter: FeedbackAdapter
    override fun initData() {
        super.initData()
        paths = ArrayList()
        paths.add("add")// 添加一个占位图片，表示添加按钮
        adapter = FeedbackAdapter(R.layout.item_feedback_pic, paths)
        findViewById<RecyclerView>(R.id.feed_recycler_view).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.feed_recycler_view).addItemDecoration(GridSpacingItemDecoration(4, 10, false))
        findViewById<RecyclerView>(R.id.feed_recycler_view).adapter = adapter
        // 添加图片
        adapter.setOnClickAddListener(object : FeedbackAdapter.OnClickAddListener {
            override fun onClickAddListener(v: View, position: Int) {
                // 获取当前照片数量
                currentSize = paths.size - 1
                // The limit toast fires only when the add entry itself is tapped while nine
                // pictures are present; tapping a picture still opens its preview.
                if (maxSize == currentSize && position == paths.size - 1) {
                    ToastUtils.show(this@FeedbackActivity, "最多只能选择" + maxSize + "张")
                    return
                }

                // 最终允许选择的照片数量
                var max = maxSize
                // With [a, b, add], max becomes 9 - 2 = 7, so the picker cannot push the total
                // past nine; with no pictures, max stays 9.
                if (currentSize == 0) {
                    max = maxSize
                } else if (currentSize > 0) {
                    max = maxSize - currentSize
                }
                // 最后一项是添加按钮
                if (position == paths.size - 1) {
                    MatisseUtil.show(this@FeedbackActivity, max, 1)
                } else {
                    // The preview list leaves out the placeholder, so a picture's position in
                    // paths is also its index in the preview.
                    ImagePreviewHelp.showBigImage(this@FeedbackActivity, position, paths.subList(0, paths.size - 1))
                }
            }
        })
        // 删除图片
        adapter.setOnClickDelListener(object : FeedbackAdapter.OnClickDelListener {
            override fun onClickDelListener(v: View, position: Int) {
                // currentSize is recomputed after removal, so the next add works out its remaining
                // quota from the smaller list.
                paths.removeAt(position)
                adapter.notifyDataSetChanged()
                currentSize = paths.size - 1
            }
        })
    }

    private fun uploadPic(pics: List<String>) {
        showLoading()
        val uploadManager = UploadManager()
        try {
            // tmpList counts the uploads still pending. Each callback removes its own path, and
            // whichever finishes last hides the loading view, whether it succeeded or failed.
            val tmpList = ArrayList<String>(pics)
            pics.forEach {
                //上传
                val userId = App.getUserId()
                val uuid = UUID.randomUUID().toString()
                // Each picture gets a random key under images/<userId>/, with the UUID's dashes
                // removed and a .png suffix.
                uploadManager.put(it,
                    "images/$userId/${uuid.replace("-", "")}.png",
                    App.getQiniuToken(),
                    UpCompletionHandler { key, info, _ ->
                        if (info.isOK) {
                            // 新图片插在添加按钮之前
                            val last = paths.get(paths.size - 1)
                            paths.removeAt(paths.size - 1)
                            paths.add("http://image.cdn.example/" + key)
                            Log.e("upload url = ", "http://image.cdn.example/" + key)
                            paths.add(last)
                            adapter.notifyDataSetChanged()
                        } else {
                            ToastUtils.show(this@FeedbackActivity, "上传图片失败")
                        }
                        tmpList.remove(it)
                        if (tmpList.size == 0) {
                            dismissLoading()
                        }
                    }, null
                )
            }
        } catch (e: Exception) {
            // Only exceptions thrown while starting the uploads reach here; a failed upload is
            // reported through the handler's else branch instead.
            dismissLoading()
            ToastUtils.show(this@FeedbackActivity, "上传图片失败")
        }
    }



    override fun setLayoutId() = R.layout.activity_feedback
}
