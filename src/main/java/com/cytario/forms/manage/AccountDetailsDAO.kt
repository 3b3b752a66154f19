/*
 * Keeps the account-details row in a local table in step with the server and publishes it as
 * shared LiveData. Each public method launches work on the IO dispatcher. Once the table reports a
 * successful write, that work reads the row back into an AccountDetails object and posts it to the
 * companion's LiveData. The companion seeds that LiveData with a synchronous read of the table the
 * first time it is accessed.
 */
package com.cytario.forms.manage

import androidx.lifecycle.MutableLiveData
import com.icf.icfsightline.R
import com.cytario.forms.AccountDetails
import com.cytario.prontoforms.Constants
import com.cytario.prontoforms.api.models.accountdetails.AccountDetailsModel
import com.cytario.prontoforms.api.models.accountdetails.PttApplication
import com.cytario.prontoforms.common.utils.IOUtils
import com.cytario.prontoforms.data.AccountDetailsTable
import com.cytario.prontoforms.utils.JsonUtils
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AccountDetailsDAO {

    /**
     * Resolved on first use from the application-wide database helper, so constructing the DAO
     * touches no database.
     */
    private val accountDetailsTable: AccountDetailsTable by lazy {
        val itemDatabaseHelper = ApplicationStore.getInstance().itemDatabaseHelper
        itemDatabaseHelper.accountDetailsTable
    }

    /**
     * Stamps the stored row with the current time and republishes it only when the table reports
     * that the write succeeded.
     */
    fun update() {
        CoroutineScope(Dispatchers.IO).launch {
            if (accountDetailsTable.setLastUpdated(Date())) {
                fetchAccountDetails()
            }
        }
    }

    /**
     * Flattens the server model into table columns; if either team or user is missing, the
     * coroutine ends without writing or posting.
     */
    fun update(accountDetailsModel: AccountDetailsModel) {
        CoroutineScope(Dispatchers.IO).launch {
            val team = accountDetailsModel.team ?: return@launch
            val user = accountDetailsModel.user ?: return@launch

            // Quotas are stored as "used/allowed" text, with ∞ when there is no limit: used 5 with
            // allowed null gives "5/∞", and used 5 with allowed 20 gives "5/20".
            val apiCalls = "${team.apiCalls?.used}/${team.apiCalls?.allowed ?: "∞"}"
            val drs = "${team.drs?.used}/${team.drs?.allowed ?: "∞"}"
            val pttAppsJson = JsonUtils.toJson(team.eptt)
            // Only the exact lowercase string "true" counts as verified; any other value,
            // including null, stores false.
            val userAccountVerified = user.accountVerified == "true"
            // Pairs the user's own count with the team-wide allowance: user drs 3 with team
            // allowed 10 gives "3/10".
            val userDrs = "${user.drs}/${if (team.drs?.allowed == null) "∞" else team.drs?.allowed}"
            val contactName = team.primaryContact?.name ?: ""
            val contactEmail = team.primaryContact?.email ?: ""
            val contactPhone = team.primaryContact?.phoneNumber ?: ""

            // Returns whether the row was written; the current time is saved as its last-updated
            // stamp.
            val result = accountDetailsTable.setAccountDetails(
                    team.id,
                    team.organizationName,
                    toTierString(team.tier),
                    toStateString(team.state),
                    team.problemContactEmail,
                    apiCalls,
                    drs,
                    team.timeZone,
                    team.locale,
                    pttAppsJson,
                    user.id,
                    user.username,
                    user.role,
                    userAccountVerified,
                    userDrs,
                    user.timeZone,
                    user.email,
                    user.locale,
                    user.firstName,
                    user.lastName,
                    user.displayName,
                    contactName,
                    contactEmail,
                    contactPhone,
                    Date(),
                    team.appToApp?.callbackAllowAll,
                    JsonUtils.toJson(team.appToApp?.callbackAllowList ?: null as Array<String>?))

            // A failed write leaves the LiveData unchanged.
            if (result) {
                fetchAccountDetails()
            }
        }
    }

    /**
     * Rereads and reposts the stored row without writing anything first.
     */
    fun reset() {
        CoroutineScope(Dispatchers.IO).launch {
            fetchAccountDetails()
        }
    }

    private fun fetchAccountDetails() {
        val accountDetails = createAccountDetails()
        // Uses postValue because this runs on an IO coroutine, where setValue is not allowed;
        // posts in quick succession may collapse to the last one.
        SharedLiveData.accountDetails.postValue(accountDetails)
    }

    /**
     * Reads the first row only; with an empty table it returns a default AccountDetails with
     * nothing assigned. It is internal so the companion can seed the LiveData with it.
     */
    internal fun createAccountDetails(): AccountDetails {
        val accountDetails = AccountDetails()

        val cursor = accountDetailsTable.query()
        try {
            if (cursor.moveToFirst()) {
                accountDetails.teamId = accountDetailsTable.getTeamId(cursor)
                accountDetails.teamName = accountDetailsTable.getTeamName(cursor)
                accountDetails.teamTier = accountDetailsTable.getTeamTier(cursor)
                accountDetails.teamState = accountDetailsTable.getTeamState(cursor)
                accountDetails.teamEmail = accountDetailsTable.getTeamEmail(cursor)
                accountDetails.teamAPICalls = accountDetailsTable.getTeamApiCalls(cursor)
                accountDetails.teamDRs = accountDetailsTable.getTeamDrs(cursor)
                accountDetails.teamTimeZone = accountDetailsTable.getTeamTimeZone(cursor)
                accountDetails.teamLocale = accountDetailsTable.getTeamLocale(cursor)
                accountDetails.teamPttApplications = JsonUtils.fromJson(accountDetailsTable.getTeamPttAppsJson(cursor), Array<PttApplication>::class.java)
                accountDetails.userId = accountDetailsTable.getUserId(cursor)
                accountDetails.username = accountDetailsTable.getUsername(cursor)
                accountDetails.userRole = accountDetailsTable.getUserRole(cursor)
                accountDetails.userVerified = accountDetailsTable.getUserVerified(cursor)
                accountDetails.userDRs = accountDetailsTable.getUserDrs(cursor)
                accountDetails.userEmail = accountDetailsTable.getUserEmail(cursor)
                accountDetails.userTimeZone = accountDetailsTable.getUserTimeZone(cursor)
                accountDetails.userLocale = accountDetailsTable.getUserLocale(cursor)
                accountDetails.userFirstName = accountDetailsTable.getUserFirstName(cursor)
                accountDetails.userLastName = accountDetailsTable.getUserLastName(cursor)
                accountDetails.userDisplayName = accountDetailsTable.getUserDisplayName(cursor)
                accountDetails.contactName = accountDetailsTable.getContactName(cursor)
                accountDetails.contactEmail = accountDetailsTable.getContactEmail(cursor)
                accountDetails.contactPhone = accountDetailsTable.getContactPhone(cursor)
                accountDetails.lastUpdated = accountDetailsTable.getLastUpdated(cursor)
                accountDetails.appToAppCallbackAllowAll = accountDetailsTable.getTeamAppToAppCallbackAllowAll(cursor)
                accountDetails.appToAppCallbackAllowList = JsonUtils.fromJson(accountDetailsTable.getTeamAppToAppCallbackAllowListJson(cursor), Array<String>::class.java)
            }
        } finally {
            // Closing in finally releases the cursor even if a getter or a JSON decode throws.
            IOUtils.closeQuietly(cursor)
        }

        return accountDetails;
    }

    /**
     * Maps server tier codes to localized labels regardless of case, so "PAID" becomes the
     * AccountTierPro string. Unknown codes pass through unchanged, and null stays null because
     * equals on a null receiver returns false here.
     */
    private fun toTierString(tier: String?): String? {
        var productTier = tier

        if (productTier.equals("free", true)) {
            productTier = Constants.getString(R.string.AccountTierFree)
        } else if (productTier.equals("paid", true)) {
            productTier = Constants.getString(R.string.AccountTierPro)
        } else if (productTier.equals("lite", true)) {
            productTier = Constants.getString(R.string.AccountTierLite)
        }

        return productTier
    }

    /**
     * Only "trial", in any case, maps to the trial label; every other value, null included, shows
     * as active.
     */
    private fun toStateString(state: String?): String {
        return if ("trial".equals(state, true))
            Constants.getString(R.string.AccountStateTrial)
        else
            Constants.getString(R.string.AccountStateActive)
    }

    /**
     * One LiveData is shared by all DAO instances, so an update from any instance reaches the same
     * observers.
     */
    companion object SharedLiveData {

        /**
         * On first access this reads the table synchronously, on the calling thread, through a
         * fresh DAO; later posts replace that value.
         */
        val accountDetails: MutableLiveData<AccountDetails> by lazy {
            // Create initial item
            return@lazy MutableLiveData<AccountDetails>(AccountDetailsDAO().createAccountDetails())
        }
    }
}
