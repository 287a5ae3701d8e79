/*
 * Key function that returns null for every item, whatever it is.
 */
package com.example.sensia

private object ItemKeyNone : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
