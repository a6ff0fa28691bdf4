/*
 * Stand-in for the outside device-registration library's network config, which the host side
 * (GameSdkInitializer) fills in.
 */
package ext.device.log.register.network.config;

import android.content.Context;

public abstract class DeviceRegisterConfig {
    public abstract Context getContext();

    public abstract String[] getHosts();

    public abstract boolean isEnabled();

    public abstract String getAppId();

    public abstract int getVersionCode();
}
