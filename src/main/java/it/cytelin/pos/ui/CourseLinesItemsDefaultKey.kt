/*
 * Key function that returns null for every course line item.
 */
package it.cytelin.pos.ui

object CourseLinesItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
