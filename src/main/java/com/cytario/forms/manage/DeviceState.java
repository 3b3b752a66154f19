/*
 * Serializable snapshot of device, user and team status. The device state string is compared
 * case-insensitively against three known values. The forcedActions array is searched for four
 * known action names, and the boxed device counts are treated as unlimited when absent.
 */
package com.cytario.forms.manage;

import android.text.TextUtils;

import com.cytario.prontoforms.utils.StringUtil;

import java.io.Serializable;

public class DeviceState implements Serializable {

    /**
     * Matched with equalsIgnoreCase by isActive, isNeverUsed and isPast, so "active" also counts
     * as Active.
     */
    public static final String STATE_NEVER_USED = "NeverUsed";
    public static final String STATE_ACTIVE = "Active";
    public static final String STATE_PAST = "Past";

    /**
     * Looked up in forcedActions by the four is...Required methods through StringUtil.contains.
     */
    public static final String ACTION_RESET_FORMS = "ResetForms";
    public static final String ACTION_RESET_DEVICE = "ResetDevice";
    public static final String ACTION_SEND_LOGS = "SendLogs";
    public static final String ACTION_SEND_STRANDED_OUTBOX_ITEMS = "SendStrandedOutboxItems";

    private String deviceState;
    private PasswordPolicy passwordPolicy;
    private String userRole;
    private boolean userVerified;
    private String teamState;
    private String teamTier;
    /**
     * Boxed so an absent value stays null; isDeviceAllowed reads a null count as no limit.
     */
    private Integer deviceAllowedCount;
    private Integer deviceActiveCount;
    private boolean deviceAllowedReactivate;
    private Integer teamTrialDaysRemaining;
    private String[] forcedActions;
    private String forcedLogLevel;
    private boolean passwordExpired;
    private String[] teamAlphaFeatures;
    private boolean requireMobilePasscodeLock;

    public String getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    public int getDeviceAllowedCount() {
        return deviceAllowedCount;
    }

    public void setDeviceAllowedCount(int deviceAllowedCount) {
        this.deviceAllowedCount = deviceAllowedCount;
    }

    public int getDeviceActiveCount() {
        return deviceActiveCount;
    }

    public void setDeviceActiveCount(int deviceActiveCount) {
        this.deviceActiveCount = deviceActiveCount;
    }

    public boolean isDeviceAllowedReactivate() {
        return deviceAllowedReactivate;
    }

    public void setDeviceAllowedReactivate(boolean deviceAllowedReactivate) {
        this.deviceAllowedReactivate = deviceAllowedReactivate;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public boolean isUserVerified() {
        return userVerified;
    }

    public void setUserVerified(boolean userVerified) {
        this.userVerified = userVerified;
    }

    public String getTeamState() {
        return teamState;
    }

    public void setTeamState(String teamState) {
        this.teamState = teamState;
    }

    public String getTeamTier() {
        return teamTier;
    }

    public void setTeamTier(String teamTier) {
        this.teamTier = teamTier;
    }

    public int getTeamTrialDaysRemaining() {
        return teamTrialDaysRemaining;
    }

    public void setTeamTrialDaysRemaining(int teamTrialDaysRemaining) {
        this.teamTrialDaysRemaining = teamTrialDaysRemaining;
    }

    public boolean isPasswordExpired() {
        return passwordExpired;
    }

    public PasswordPolicy getPasswordPolicy() {
        return passwordPolicy;
    }

    /**
     * A null state makes this check and isNeverUsed and isPast all false.
     */
    public boolean isActive() {
        return deviceState != null && deviceState.equalsIgnoreCase(STATE_ACTIVE);
    }

    public boolean isNeverUsed() {
        return deviceState != null && deviceState.equalsIgnoreCase(STATE_NEVER_USED);
    }

    public boolean isPast() {
        return deviceState != null && deviceState.equalsIgnoreCase(STATE_PAST);
    }

    /**
     * Example: 3 active of 5 allowed gives true, 5 of 5 gives false, and either count null gives
     * true.
     */
    public boolean isDeviceAllowed() {
        return deviceActiveCount == null || deviceAllowedCount == null || deviceActiveCount < deviceAllowedCount;
    }

    public boolean isDeviceAllowReactivate() {
        return deviceAllowedReactivate;
    }

    public String getForcedLogLevel() {
        return forcedLogLevel;
    }

    public String[] getForcedActions() {
        return forcedActions;
    }

    /**
     * && binds tighter than ||, so this is true when forcedActions has at least one entry, or when
     * forcedLogLevel is non-empty on its own. For example, null actions with level "DEBUG" still
     * give true.
     */
    public boolean hasForcedState() {
        return forcedActions != null && forcedActions.length > 0 || !TextUtils.isEmpty(forcedLogLevel);
    }

    /**
     * Each of these four checks tests forcedActions for exactly one action constant.
     */
    public boolean isResetFormsRequired() {
        return StringUtil.contains(forcedActions, ACTION_RESET_FORMS);
    }

    public boolean isResetDeviceRequired() {
        return StringUtil.contains(forcedActions, ACTION_RESET_DEVICE);
    }

    public boolean isSendLogsRequired() {
        return StringUtil.contains(forcedActions, ACTION_SEND_LOGS);
    }

    public boolean isSendStrandedOutboxItemsRequired() {
        return StringUtil.contains(forcedActions, ACTION_SEND_STRANDED_OUTBOX_ITEMS);
    }

    public String[] getTeamAlphaFeatures() {
        return teamAlphaFeatures;
    }

    public boolean isRequireMobilePasscodeLock() {
        return requireMobilePasscodeLock;
    }
}
