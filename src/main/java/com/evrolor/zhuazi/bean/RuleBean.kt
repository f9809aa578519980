/*
 * Holds a title and content; both start as empty strings, so reading never throws.
 */
package com.evrolor.zhuazi.bean

class RuleBean {
    var content = ""
    var title = ""
}
