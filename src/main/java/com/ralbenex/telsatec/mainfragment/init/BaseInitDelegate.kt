package com.ralbenex.telsatec.mainfragment.init

import android.view.View
import androidx.lifecycle.LifecycleObserver
import com.ralbenex.telsatec.databinding.FragmentMainBinding
import com.ralbenex.telsatec.mainfragment.MainFragment
import me.yokeyword.fragmentation.SupportActivity

/**
 * \note  MainFragment 初始化代理基类
 *        所有初始化功能模块继承此类
 *        子类若实现 LifecycleObserver，则自动注册到 MainFragment 的生命周期
 */
abstract class BaseInitDelegate {

    /**
     * \note  宿主 MainFragment 引用
     */
    lateinit var mainFragment: MainFragment

    /**
     * \note  是否已完成初始化
     */
    var initialized = false

    /**
     * \note  获取 FragmentMainBinding
     */
    fun getBinding(fragment: MainFragment): FragmentMainBinding = fragment.requireBinding()

    /**
     * \note  获取当前 FragmentMainBinding
     */
    fun getCurrentBinding() = getBinding(mainFragment)

    /**
     * \note  获取宿主 Activity
     */
    fun getHostActivity(): SupportActivity {
        // Throws if called before attachFragment, because mainFragment is lateinit.
        return mainFragment.supportActivity
    }

    /**
     * \note  附加到 MainFragment 并注册生命周期
     * \param fragment MainFragment 实例
     */
    fun attachFragment(fragment: MainFragment) {
        // Must be set before setupView, because getCurrentBinding and getHostActivity read it.
        mainFragment = fragment
        if (this is LifecycleObserver) {
            fragment.lifecycle.addObserver(this)
        }
        setupView(fragment)
        // Set only after setupView returns, so refreshIfReady never refreshes unconfigured views.
        // Work that setupView launches may still be running at this point.
        initialized = true
    }

    /**
     * \note  初始化 View，每个子类实现自己的视图配置
     * \param fragment MainFragment 实例
     */
    abstract fun setupView(fragment: MainFragment)

    /**
     * \note  刷新回调，子类覆写刷新逻辑
     */
    open fun onRefresh() {}

    /**
     * \note  批量设置 View 可见性
     * \param views View 数组
     * \param visible 是否可见
     */
    fun setViewsVisible(views: Array<View>, visible: Boolean) {
        views.forEach { it.visibility = if (visible) View.VISIBLE else View.GONE }
    }

    /**
     * \note  如果已初始化则执行刷新，否则无操作
     */
    fun refreshIfReady() {
        if (initialized) onRefresh()
    }
}
