package main.app.core.database;

/**
 * The app's SQL, by what each statement reads. Values are passed as ? parameters.
 */
public class DatabaseQueries {
    /** imei, sim, software_version, tz_name, os, tz_offset, config_settings of the device with this unique id. */
    public static final String DEVICE_BY_ID = "SELECT imei, sim, software_version, tz_name, os, tz_offset, config_settings"
            + " FROM tblDevices WHERE device_unique_id = ?";

    /** The config_settings of this device (its database holds only its own tblDevices row). */
    public static final String CONFIG_SETTING = "SELECT config_settings FROM tblDevices";

    /** device_id, device_number, software_version of the device with this unique id. */
    public static final String SELECT_DEVICE_VERSION = "SELECT device_id, device_number, software_version FROM tblDevices"
            + " WHERE device_unique_id = ?";

    /** device_number, sync frequency in minutes (text), is_forced_install, is_active. */
    public static final String SELECT_DEVICE_SETTINGS = "SELECT device_number, COALESCE(sync_frequency, '0'), is_forced_install,"
            + " is_active FROM tblDevices WHERE device_unique_id = ?";

    /** The device's own row with its location, company and zone, for AppState. */
    public static final String DEVICE_STATE = "SELECT d.device_id, d.device_number, d.default_user_id, d.location_id,"
            + " l.location_name, l.company_id, c.company_name, d.zone_id, z.zone_name FROM tblDevices d"
            + " LEFT JOIN tblLocations l ON l.location_id = d.location_id LEFT JOIN tblCompanies c ON c.company_id = l.company_id"
            + " LEFT JOIN tblLocationZones z ON z.zone_id = d.zone_id WHERE d.device_unique_id = ?";

    public static final String CSCS_AUTHORITY_COUNT = "SELECT count(*) FROM tblQualificationAuthorities"
            + " WHERE qualification_auth_name like '%CSCS%' AND is_active = 1";

    /** The admin PIN of the device's default user: args user id, device unique id. */
    public static final String SELECT_ADMIN_PIN = "SELECT admin_pin FROM tblDevices WHERE default_user_id = ?"
            + " AND device_unique_id = ?";

    /** args device unique id, device id. */
    public static final String QUERY_PHONE_NUMBER = "SELECT phone_number FROM tblDevices WHERE device_unique_id = ?"
            + " AND device_id = ?";

    /**
     * Who is signed in at the company's sites: user_id, time_id, login_date, first_name,
     * last_name, supplier (department), user_guid (template), user_id (photo reference).
     */
    public static final String SELECT_EVACUATION_USERS = "SELECT U.user_id, T.time_id, T.login_date, U.first_name, U.last_name,"
            + " S.supplier_name, U.user_guid, U.user_id FROM tblTimeLogs T JOIN tblUsers U ON U.user_id = T.user_id"
            + " LEFT JOIN tblSuppliers S ON S.supplier_id = U.supplier_id JOIN tblLocations L ON L.location_id = T.location_id"
            + " WHERE T.logoff_date IS NULL AND L.company_id = ? ORDER BY U.first_name COLLATE NOCASE, U.last_name COLLATE NOCASE";

    /** A row when a default visit type is set. */
    public static final String defaultVisitTypeKey = "SELECT visit_type_id, visit_type_name FROM tblVisitTypes WHERE is_default = 1";

    /** A row when a secondary visit type is set. */
    public static final String secondaryVisitTypeKey = "SELECT visit_type_id, visit_type_name FROM tblVisitTypes WHERE is_secondary = 1";
}
