package com.utils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** The type List<T> for Gson, which cannot see a list's element type at run time. */
class ListOfSomething<T>(private val wrapped: Class<T>) : ParameterizedType {
    override fun getActualTypeArguments(): Array<Type> = arrayOf(wrapped)

    override fun getRawType(): Type = List::class.java

    override fun getOwnerType(): Type? = null
}
