/*
 * Gets and sets one LatLng position held by the implementer.
 */
package com.cytario.prontoforms.ui;

import com.google.android.gms.maps.model.LatLng;

public interface DataSourceRelativePositionProvider {
    LatLng getRelativePosition();

    void setRelativePosition(LatLng position);
}
