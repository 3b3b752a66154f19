/*
 * Statuses a data record can have, stored by name in the current model.
 */
package com.cytario.prontoforms.api.models.datarecords

enum class DataRecordStatus {
    Saved,
    AutoSaved,
    Complete,
    Dispatched,
    Edit,
    CheckedIn,
    DispatchDeclined,
    EditCanceled,
    Incomplete
}
