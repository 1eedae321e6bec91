/*
 * Callback that receives the id of a tapped class from ClassAdapter.
 */
package com.privozo.open.adapters

interface ClassCell {
    fun onClicked(id: Int)
}
