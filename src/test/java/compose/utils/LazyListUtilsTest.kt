/*
 * Tests two LazyListState extensions on a column of 20 items, each 50 dp high, in a 175 dp
 * viewport. scrollToMakeVisible must leave the item wholly visible. itemIndexAt maps an offset to
 * the item under it. The state and the coroutine scope are fields set by showList, so showList
 * must run before either helper.
 */
package compose.utils

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class LazyListUtilsTest {
    @get:Rule
    val rule = createComposeRule()

    private val listState = LazyListState()
    /**
     * Set inside the composition by showList; scrolls are launched in this scope.
     */
    private lateinit var scope: CoroutineScope

    /** 20 items of 50 dp in a 175 dp viewport: items 0 to 2 whole, item 3 clipped. */
    private fun showList() = rule.setContent {
        scope = rememberCoroutineScope()
        LazyColumn(Modifier.height(175.dp), listState) {
            items(20) { Box(Modifier.height(50.dp)) }
        }
    }

    private fun scrollToMakeVisible(index: Int, animate: Boolean) {
        // The scroll is launched in the composition's scope once idle. The following wait lets it
        // finish, including an animation, before the layout is read.
        rule.runOnIdle { scope.launch { listState.scrollToMakeVisible(index, animate) } }
        rule.waitForIdle()
        // single throws if the item is not among the visible ones.
        val item = listState.layoutInfo.visibleItemsInfo.single { it.index == index }
        assertTrue(
            "item $index at ${item.offset} is not whole in the viewport",
            item.offset >= 0 && item.offset + item.size <= listState.layoutInfo.viewportEndOffset,
        )
    }

    @Test
    fun scrollsJustEnoughToShowEachItem() {
        showList()
        scrollToMakeVisible(3, animate = false) // the clipped last visible item
        scrollToMakeVisible(4, animate = false) // the item right below
        scrollToMakeVisible(12, animate = false) // an item far below
        scrollToMakeVisible(19, animate = false) // the last item
        // Scrolling up to item 2 puts it at the top with offset 0, so an item above is aligned to
        // the viewport's start.
        scrollToMakeVisible(2, animate = false) // an item above
        assertEquals(2, listState.firstVisibleItemIndex)
        assertEquals(0, listState.firstVisibleItemScrollOffset)
        scrollToMakeVisible(15, animate = true)
    }

    @Test
    fun itemIndexAtFindsTheItemUnderAnOffset() {
        showList()
        val itemHeight = with(rule.density) { 50.dp.toPx() }
        rule.runOnIdle {
            assertEquals(0, listState.itemIndexAt(0f))
            assertEquals(1, listState.itemIndexAt(itemHeight * 1.5f))
            // Ten item heights is 500 dp, past the 175 dp viewport, so no visible item lies there
            // and null comes back.
            assertNull(listState.itemIndexAt(itemHeight * 10))
        }
    }
}
