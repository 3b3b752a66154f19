/*
 * Device identifiers plus support info, exposed as the supportInfo property RegisterContainer
 * declares.
 */
package com.cytario.prontoforms.api.models.supportinfo

import com.cytario.forms.manage.RegisterContainer

class ClientInfo : RegisterContainer {

    val deviceId: String? = null
    val devicePushId: String? = null
    val googleClientId: String? = null
    override val supportInfo: SupportInfo? = null
}
