/*
 * Function object that ignores its argument and always returns null.
 */
package com.example.sensia

private object NullKeyLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
