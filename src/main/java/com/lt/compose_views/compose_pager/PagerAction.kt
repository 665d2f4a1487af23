/*
 * Lists the page changes a caller can request.
 */
package com.lt.compose_views.compose_pager

/**
 * Actions requested on a [PagerState2].
 */
sealed class PagerAction {
    class SetPage(val page:Int):PagerAction()
    class ScrollToPage(val page : Int) : PagerAction()
    object NextPage : PagerAction()
    object PreviousPage : PagerAction()
    object Reset : PagerAction()

}
