/*
 * Returns whatever PageFragment.getInstance() returns and holds no state itself.
 */
package com.cytario.prontoforms.ui

class PageFragmentFactory {

    companion object {
        fun getInstance(): PageFragment {
            return PageFragment.getInstance()
        }
    }
}
