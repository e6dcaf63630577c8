package main.app.core.device;

/**
 * Where and as whom the device syncs, as the web service gives it to a known device.
 */
public class DeviceConfig {
    public String serverUrl;
    public String databaseName;
    public String userName;
    public String password;
    public boolean active;
}
