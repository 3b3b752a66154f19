package com.cytario.prontoforms.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.utils.URLUtils;

public class ServerPreferencesDialogFragment extends DialogFragment {

    private UserSettings mUserSettings;
    private EditText mEditTextServer;
    private CheckBox mCheckBoxKiosk;
    private KioskManager mKioskManager;
    private View mKioskOptionView;
    private OnServerSettingsChangedListener mListener;

    public static ServerPreferencesDialogFragment newInstance() {
        return new ServerPreferencesDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnServerSettingsChangedListener, or this cast throws.
        mListener = (ServerPreferencesDialogFragment.OnServerSettingsChangedListener) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKioskManager = KioskManager.getInstance(getActivity());
        mUserSettings = UserSettings.getInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_server_settings, null);
        mKioskOptionView = view.findViewById(R.id.kiosk_option);
        mEditTextServer = view.findViewById(R.id.edittext_server);
        mCheckBoxKiosk = view.findViewById(R.id.checkbox_kiosk);

        String server = mUserSettings.getServer();
        if (server.startsWith("https://")) {
            server = server.substring(8);
        }

        mKioskOptionView.setVisibility(mKioskManager.isKioskPermitted() ? View.VISIBLE : View.GONE);
        mEditTextServer.setText(server);
        mCheckBoxKiosk.setChecked(mUserSettings.isKioskEnabled());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.PreferenceActivityServerSettingsCategoryTitle)
                .setView(view)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    String serverUrl = mEditTextServer.getText().toString();
                    // Empty text keeps the current server, but the steps below still run.
                    if (!LangUtils.isEmpty(serverUrl)) {
                        if (URLUtils.isValidUrl(serverUrl)) {
                            mUserSettings.setServer(serverUrl);
                        } else {
                            if (URLUtils.isValidUrl("https://" + serverUrl)) {
                                mUserSettings.setServer("https://" + serverUrl);
                            }
                        }
                    }
                    // Registration is reset even when the entered URL was rejected or left empty.
                    mUserSettings.setDeviceRegistered(false);
                    mUserSettings.setKioskEnabled(mCheckBoxKiosk.isChecked());
                    mListener.onServerSettingsChanged();
                    ViewUtils.hideKeyboard(mEditTextServer);
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    /**
     * Implemented by the host activity and called after OK saves the settings.
     */
    public interface OnServerSettingsChangedListener {
        void onServerSettingsChanged();
    }

}
