/*
 * Contract for login tasks: execute starts one, and fail ends it with an error.
 */
package com.netease.cm.snsset_flt.login

interface LoginStep {
    fun execute()
    fun fail(code: String, msg: String)

}
