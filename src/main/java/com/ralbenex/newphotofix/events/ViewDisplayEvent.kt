/*
 * Event that carries a display-related code, an optional value and an optional height. The value
 * defaults to the non-GL constant and the height defaults to zero. The companion lists the codes,
 * from controller begin and end through to showing and hiding loading and the colour picker.
 */
package com.ralbenex.newphotofix.events

import com.ralbenex.commont.event.jump.BaseEvent

class ViewDisplayEvent(
    code: Int,
    val value: Int = NON_GL,
    val height: Int = 0,
) : BaseEvent(code) {

    companion object {

        const val NON_GL: Int = 999
        const val GL: Int = 1

        const val BEGIN_CONTROLLER: Int = 2021

        const val END_CONTROLLER: Int = 2022

        // 更换显示
        const val SWITCH_DISPLAY: Int = 2023

        // 显示对象调整
        const val ADJUST_DISPLAY_CONTENT_POSITION: Int = 2024


        // 对象属性调整 结束
        const val ADJUST_END: Int = 2026

        // 去其他功能
        const val TO_OTHER_FUNCTION: Int = 2027

        const val NET_ERROR_DIALOG: Int = 2029

        const val SHOW_LOAD: Int = 3000

        const val HIDE_LOAD: Int = 6000

        //颜色选择器
        const val COLOR_PICKER: Int = 3333

    }
}
