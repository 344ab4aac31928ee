/*
 * Key function that gives every search dialog item a null key.
 */
package it.cytelin.pos.ui

object SearchDialogItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
