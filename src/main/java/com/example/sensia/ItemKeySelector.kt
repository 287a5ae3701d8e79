/*
 * Maps a list index to the key computed for the item there.
 */
package com.example.sensia

private class ItemKeySelector(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
