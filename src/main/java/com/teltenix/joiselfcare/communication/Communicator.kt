/*
 * Lets a fragment ask its host activity to switch to a numbered page.
 */
package com.teltenix.joiselfcare.communication

interface Communicator {
    fun changePage(aPage: Int)
}
