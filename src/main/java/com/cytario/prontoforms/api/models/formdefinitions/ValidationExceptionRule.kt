/*
 * Abstract base for validation exception rules; type defaults to null.
 */
package com.cytario.prontoforms.api.models.formdefinitions

abstract class ValidationExceptionRule(val type: String? = null)

