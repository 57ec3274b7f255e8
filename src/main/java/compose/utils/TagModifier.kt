package compose.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.TraversableNode
import androidx.compose.ui.node.findNearestAncestor
import androidx.compose.ui.node.traverseChildren
import kotlin.random.Random

/**
 * A node carrying [tag], found by the nodes that share its [traverseKey].
 */
internal class TagModifierNode<T>(override var traverseKey: Any, var tag: T) : Modifier.Node(), TraversableNode

private data class TagModifierElement<T>(val traverseKey: Any, val tag: T) : ModifierNodeElement<TagModifierNode<T>>() {
    override fun create() = TagModifierNode(traverseKey, tag)

    override fun update(node: TagModifierNode<T>) {
        node.traverseKey = traverseKey
        node.tag = tag
    }
}

internal fun <T> Modifier.tag(traverseKey: Any, tag: T): Modifier = this then TagModifierElement(traverseKey, tag)

/**
 * 遍历所有兄弟节点
 *
 * @param parentTraverseKey 父节点的 [traverseKey]
 * @param block 对每个兄弟节点执行的操作，若返回 true，则继续遍历，否则停止遍历
 */
internal fun <T> TagModifierNode<T>.traverseSiblings(
    parentTraverseKey: Any,
    block: (TagModifierNode<T>) -> Boolean
) {
    // Throws when no ancestor carries parentTraverseKey, so every finder requires the node to be
    // attached under such a parent.
    val parent = findNearestAncestor(parentTraverseKey) ?: error("No matching ancestor found")

    parent.traverseChildren(traverseKey) { node ->
        @Suppress("UNCHECKED_CAST")
        node as TagModifierNode<T>

        block(node)
    }
}

/**
 * 查找前方第 [count] 个相同标签的兄弟节点
 *
 * @param parentTraverseKey 父节点的 [traverseKey]
 * @param count 前方第几个兄弟节点 (例如 1 表示前一个兄弟, 2 表示前前一个兄弟)
 * @return 如果找到了第 [count] 个相同标签的兄弟节点，否则返回最远的兄弟
 */
internal fun <T> TagModifierNode<T>.findPrecedingSibling(
    parentTraverseKey: Any,
    count: Int,
): TagModifierNode<T> {
    val deque = ArrayDeque<TagModifierNode<T>>()
    traverseSiblings(parentTraverseKey) { sibling ->
        deque.addLast(sibling)
        // The deque keeps at most count + 1 entries, this node plus the count before it; for count
        // 2 and siblings A B C D with this = D, it ends as B C D and B is returned.
        if (deque.size > count + 1) { // +1 是因为要包含当前节点
            deque.removeFirst()
        }

        sibling != this // 找到自身即停止，因为后续再无前方节点
    }
    // If fewer than count siblings precede this node, the deque still starts at the first sibling,
    // so the farthest one is returned.
    return deque.first()
}

/**
 * 查找前一个相同标签的兄弟节点
 *
 * @param parentTraverseKey 父节点的 [traverseKey]
 * @return 前一个相同标签的兄弟节点，如果没有找到则返回最远的兄弟
 */
internal fun <T> TagModifierNode<T>.findPreviousSibling(parentTraverseKey: Any): TagModifierNode<T> {
    return findPrecedingSibling(parentTraverseKey, 1)
}

/**
 * 查找后方第 [count] 个相同标签的兄弟节点
 *
 * @param parentTraverseKey 父节点的 [traverseKey]
 * @param count 后方第几个兄弟节点 (例如 1 表示后一个兄弟, 2 表示后后一个兄弟)
 * @return 如果找到了第 [count] 个相同标签的兄弟节点，否则返回最远的兄弟
 */
internal fun <T> TagModifierNode<T>.findFollowingSibling(
    parentTraverseKey: Any,
    count: Int,
): TagModifierNode<T> {
    var next: TagModifierNode<T>? = null
    var distanceCounter = -1 // 找到自身之前不会停止
    traverseSiblings(parentTraverseKey) { sibling ->
        next = sibling
        when {
            sibling == this -> {
                // Counting down from count - 1 lets the next sibling seen at zero be the answer;
                // for count 1, the sibling right after this node stops the walk.
                distanceCounter = count - 1 // 找到自身即开始持续计数
                true
            }
            // Stopping here leaves next on this sibling; if the walk ends first, next holds the
            // last sibling instead.
            distanceCounter == 0 -> false // 已找到后方第 count 个兄弟,停止遍历
            else -> { // 持续计数
                distanceCounter--
                true
            }
        }
    }
    // The walk always visits at least this node, so next is never null when this node sits under
    // the ancestor.
    return next!!
}

/**
 * 查找下一个相同标签的兄弟节点
 *
 * @param parentTraverseKey 父节点的 [traverseKey]
 * @return 下一个相同标签的兄弟节点，如果没有找到则返回最远的兄弟
 */
internal fun <T> TagModifierNode<T>.findNextSibling(parentTraverseKey: Any): TagModifierNode<T> {
    return findFollowingSibling(parentTraverseKey, 1)
}

/**
 * 查找第一个相同标签的兄弟节点
 *
 * @param parentTraverseKey 父节点的 [traverseKey]
 * @return 第一个相同标签的兄弟节点
 */
internal fun <T> TagModifierNode<T>.findFirstSibling(parentTraverseKey: Any): TagModifierNode<T> {
    var firstSibling: TagModifierNode<T>? = null
    traverseSiblings(parentTraverseKey) { sibling ->
        firstSibling = sibling
        false // 第一项即返回不再继续遍历
    }
    return firstSibling!!
}

/**
 * 查找最后一个相同标签的兄弟节点
 *
 * @param parentTraverseKey 父节点的 [traverseKey]
 * @return 最后一个相同标签的兄弟节点
 */
internal fun <T> TagModifierNode<T>.findLastSibling(parentTraverseKey: Any): TagModifierNode<T> {
    var lastSibling: TagModifierNode<T>? = null
    traverseSiblings(parentTraverseKey) { sibling ->
        lastSibling = sibling
        true // 常真则不停止遍历，最后一项即为末项
    }
    return lastSibling!!
}

internal fun generateTraverseKey(prefix: String): String {
    // Appends ten characters drawn uniformly from the 62-entry pool, giving keys like prefix +
    // "aZ3…".
    return prefix + (1..10).map { CharPool[Random.nextInt(0, CharPool.size)] }.joinToString("")
}

private val CharPool: List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
