/*
 * Exposes UserAssetsBean.backAvtor of one bound bean as a mutable property reference, so code can
 * read and write it by reference.
 */
package com.evrolor.zhuazi.bean

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class BackAvtorReference(bean: UserAssetsBean) : MutablePropertyReference0(bean) {
    override fun get() = (receiver as UserAssetsBean).backAvtor
    /**
     * The value is cast to String, so a null or non-String value throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as UserAssetsBean).backAvtor = value as String
    }

    override val name = "backAvtor"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(UserAssetsBean::class.java)
    override fun getSignature() = "getBackAvtor()Ljava/lang/String;"
}
