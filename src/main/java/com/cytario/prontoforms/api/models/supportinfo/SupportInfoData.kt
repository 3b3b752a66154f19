/*
 * Support contact details whose email, phone and URL default to app string resources, read when
 * each instance is created.
 */
package com.cytario.prontoforms.api.models.supportinfo

import com.cytario.prontoforms.Constants
import com.cytario.prontoforms.R

class SupportInfoData {

    val email: String = Constants.getString(R.string.support_email)
    val phone: String = Constants.getString(R.string.support_phone_number)
    val url: String = Constants.getString(R.string.support_url)
    val additionalInfo: String? = null
}
