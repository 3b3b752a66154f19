package com.urbanairship;

import android.content.Context;

/**
 * Stands in for Urban Airship's configuration (the push service is not served): no service is
 * contacted, so the keys and secrets are taken and not kept.
 */
public class AirshipConfigOptions {

    public static class Builder {

        /**
         * Reads nothing; Airship loads airshipconfig.properties from assets.
         */
        public Builder applyDefaultProperties(Context context) {
            return this;
        }

        public Builder setDevelopmentAppKey(String key) {
            return this;
        }

        public Builder setDevelopmentAppSecret(String secret) {
            return this;
        }

        public Builder setProductionAppKey(String key) {
            return this;
        }

        public Builder setProductionAppSecret(String secret) {
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions();
        }
    }
}
