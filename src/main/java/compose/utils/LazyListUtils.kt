/*
 * Works out where to scroll a LazyListState so a chosen item comes into view, and finds which
 * visible item lies at a pixel offset. Both read the current layoutInfo snapshot.
 * scrollToMakeVisible compares the target with the first and last visible items to pick a case,
 * then scrolls to an anchor item plus a pixel offset.
 */
package compose.utils

import androidx.compose.foundation.lazy.LazyListState

suspend fun LazyListState.scrollToMakeVisible(index: Int, animate: Boolean = true) {
    // Scrolls with or without animation depending on the caller's choice
    suspend fun maybeAnimatedScrollToItem(
        itemIndex: Int,
        scrollOffset: Int = 0,
    ) = if (animate) {
        animateScrollToItem(itemIndex, scrollOffset)
    } else {
        scrollToItem(itemIndex, scrollOffset)
    }

    val viewportHeight = layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset
    val visibleItemsInfo = layoutInfo.visibleItemsInfo
    if (visibleItemsInfo.isEmpty()) {
        return
    }

    val topBound = visibleItemsInfo.first()
    val bottomBound = visibleItemsInfo.last()
    // A target at or above the first visible item is pinned to the top.
    if (index <= topBound.index) {
        maybeAnimatedScrollToItem(index, 0)
        return
    }
    if (index == bottomBound.index) {
        // This only scrolls when the last item is cut off at the viewport end.
        if (bottomBound.offset + bottomBound.size > viewportHeight) {
            var visibleIndex = visibleItemsInfo.lastIndex
            var itemsFullHeight = 0
            // Sums visible item sizes from the end until they fill the viewport; the last item
            // added becomes the anchor and the overflow its offset. With a viewport of 100 and
            // sizes 40, 40, 40, the sums run 40, 80, 120, giving an offset of 20.
            while (itemsFullHeight < viewportHeight) {
                itemsFullHeight += visibleItemsInfo[visibleIndex].size
                visibleIndex--
            }
            maybeAnimatedScrollToItem(
                itemIndex = visibleItemsInfo[visibleIndex + 1].index,
                scrollOffset = itemsFullHeight - viewportHeight
            )
        }
        return
    }

    if (index == layoutInfo.totalItemsCount - 1) {
        maybeAnimatedScrollToItem(index + 1)
        return
    } else if (index == bottomBound.index + 1) {
        var visibleIndex = visibleItemsInfo.lastIndex
        var itemsFullHeight = bottomBound.size
        while (itemsFullHeight < viewportHeight) {
            itemsFullHeight += visibleItemsInfo[visibleIndex].size
            visibleIndex--
        }
        maybeAnimatedScrollToItem(
            itemIndex = visibleItemsInfo[visibleIndex + 1].index,
            scrollOffset = itemsFullHeight - viewportHeight
        )
    } else if (index > bottomBound.index) {
        // With a viewport of 100 and an item size of 30, three items fit, so index 10 anchors at
        // item 7.
        val itemsPerPage = viewportHeight / bottomBound.size
        val dropPages = index - itemsPerPage
        maybeAnimatedScrollToItem(
            itemIndex = dropPages,
            scrollOffset = -viewportHeight % bottomBound.size + bottomBound.size
        )
    } else {
        return
    }

    if (!animate) {
        return
    }

    scrollToItem(index + 1, -viewportHeight)
}

/**
 * Returns the visible item whose span holds the offset, or null if no visible item does.
 */
fun LazyListState.itemIndexAt(offset: Float): Int? {
    layoutInfo.visibleItemsInfo.forEach {
        if (offset >= it.offset && offset < it.offset + it.size) {
            return it.index
        }
    }
    return null
}
