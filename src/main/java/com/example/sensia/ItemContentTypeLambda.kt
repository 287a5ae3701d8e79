/*
 * Adapts a per-item content-type function into an index-based lookup over the fixed items list.
 */
package com.example.sensia

private class ItemContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
