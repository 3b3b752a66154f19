package com.cytario.forms.manage

import com.cytario.prontoforms.api.models.supportinfo.SupportInfo

/**
 * What device registration returns that the callers use.
 */
interface RegisterContainer {
    /**
     * This can be null, so callers must handle a registration that returned no support info.
     */
    val supportInfo: SupportInfo?
}
