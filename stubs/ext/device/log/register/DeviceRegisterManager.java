/*
 * Stand-in for the outside device-registration library: it only keeps the config it is given and
 * never contacts the configured hosts.
 */
package ext.device.log.register;

import ext.device.log.register.network.config.DeviceRegisterConfig;

public class DeviceRegisterManager {
    private static final DeviceRegisterManager instance = new DeviceRegisterManager();
    private volatile DeviceRegisterConfig config;

    public static DeviceRegisterManager getInstance() {
        return instance;
    }

    public void setConfig(DeviceRegisterConfig config) {
        this.config = config;
    }
}
