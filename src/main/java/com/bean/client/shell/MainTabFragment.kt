package com.bean.client.shell

/** Tab 容器内承载的顶层 Fragment。 */
interface MainTabFragment {

    /** 双击 Tab 时调用。 */
    fun onTabDoubleTap() {}

    /**
     * Tab 被选中时调用。
     */
    fun onTabSelected() {}
}
