package com.cytario.prontoforms.api.models.supportinfo

/**
 * Device identifiers plus the optional support info sent with them.
 */
class ClientInfo {

    val deviceId: String? = null
    val devicePushId: String? = null
    val googleClientId: String? = null
    val supportInfo: SupportInfo? = null
}
