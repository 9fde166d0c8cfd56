/*
 * Callback for an asynchronous result: handle receives a value of type T, while error receives the
 * exception instead.
 */
package com.lanvaria.myseryshop492187.kotlin.domain

interface Handler<T> {

    fun handle(result: T)

    fun error(exception: Exception)
}
