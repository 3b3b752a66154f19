/*
 * Callbacks for a page having been scrolled or selected.
 */
package com.cytario.prontoforms.ui.form;

public interface PageEventListener {
    void didScroll();
    void didSelectPage();
}
