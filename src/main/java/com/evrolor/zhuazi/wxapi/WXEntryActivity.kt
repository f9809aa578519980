/*
 * Adds nothing of its own and inherits all behavior from the Umeng WXCallbackActivity.
 */
package com.evrolor.zhuazi.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity :WXCallbackActivity(){

}
