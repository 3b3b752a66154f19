/*
 * Checked exception that carries the DeviceState behind it, so a catcher can inspect the
 * server-reported state.
 */
package com.cytario.forms.manage;

public class DeviceStateException extends Exception {

    private static final long serialVersionUID = 2433599803855718700L;

    private final DeviceState state;

    public DeviceStateException(DeviceState state) {
        this.state = state;
    }

    public DeviceState getDeviceState() {
        return state;
    }
}
