/*
 * Helpers that read and update named settings through a content provider under the stbconfig
 * authority, which spreads the settings over three tables. getTableUri routes a key to a table:
 * names listed in Summary go to the summary table, names listed in Authentication go to the
 * authentication table, and anything else goes to the stbconfig table. getValue and both updata
 * overloads use that routing, then match rows whose name column equals the key, so callers pass
 * only a key and a ContentResolver. Adding a key to one of the name lists changes which table
 * every later read and write of that key reaches.
 */
package com.huawei.iptv.stb.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class StbConfig
{

    /**
     * Joined with SCHEMA, a slash and a table name to build each nested class's CONTENT_URI.
     */
    public static final String AUTHORITY = "stbconfig";
    
    public static final String SCHEMA = "content://";

    /**
     * Column names used in projections, selections and ContentValues; they must match the
     * provider's table columns.
     */
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_ATTRIBUTE = "attribute";

    public static final String TABLE_STBCONFIG = "stbconfig";
    public static final String TABLE_SUMMARY = "summary";
    public static final String TABLE_AUTHENTICATION = "authentication";
    public static final String OPERATE = "operate";
    public static final String INSERT_OPERATE = "insert";
    public static final String DELETE_OPERATE = "delete";
    public static final String UPDATE_OPERATE = "update";
    public static final String MODLE = "modle";
    private static final String TAG = "StbConfigProvider";
    
    /**
     * Summary is checked before Authentication, so a name in both lists would go to the summary
     * table. A null or unlisted name matches neither list and falls to the stbconfig table.
     */
    public static Uri getTableUri(String name)
    {
        if (Summary.isSummary(name))
        {
            return Summary.CONTENT_URI;
        }
        if (Authentication.isAuthen(name))
        {
            return Authentication.CONTENT_URI;
        }
        return Stbconfig.CONTENT_URI;
    }

     public static String getValue(ContentResolver resolver, String key)
    {
        String value = null;
        Cursor c = null;
        try
        {
            // Selects only the value column of rows whose name equals key, with the key bound as a
            // selection argument rather than spliced into the SQL text.
            c = resolver.query(getTableUri(key), new String[] { COLUMN_VALUE}, COLUMN_NAME + "=?", new String[] { key }, null);
            // The result stays null when the provider returns no cursor or no matching row; if
            // several rows match, only the first row's value is used.
            if (c != null && c.moveToFirst())
            {
                value = c.getString(c.getColumnIndex(COLUMN_VALUE));
            }
        }
        finally
        {
            // The cursor is closed in finally, so it is released even if reading the column
            // throws.
            if (c != null)
            {
                c.close();
            }
        }
        return value;
    }
    
    /**
     * Sets the value column of the rows in the routed table whose name equals key, and returns the
     * row count that the provider reports; this method never inserts a row for a missing key.
     */
    public static int updata(ContentResolver resolver, String key, String value)
    {
        ContentValues values = new ContentValues();
        values.put(StbConfig.COLUMN_VALUE, value);
        return resolver.update(StbConfig.getTableUri(key), values, StbConfig.COLUMN_NAME + "=?", new String[] { key });
    }
    
    /**
     * Same as the three-argument updata, but it also writes attribute into the attribute column of
     * the matched rows.
     */
    public static int updata(ContentResolver resolver, String key, String value, int attribute)
    {
        ContentValues values = new ContentValues();
        values.put(StbConfig.COLUMN_VALUE, value);
        values.put(StbConfig.COLUMN_ATTRIBUTE, attribute);
        return resolver.update(StbConfig.getTableUri(key), values, StbConfig.COLUMN_NAME + "=?", new String[] { key });
    }
    
    /**
     * Names routed to the authentication table. Matching is exact and case-sensitive, so
     * "UserToken", "usertoken" and "user_token" are three separate entries.
     */
    public static final class Authentication
    {
        public static final String STR_URI = SCHEMA + AUTHORITY + "/" + TABLE_AUTHENTICATION;

        public static final Uri CONTENT_URI = Uri.parse(STR_URI);

        public static final String[] mNames = { "authErrorCode", "authErrorDesc", "authErrorName",
            "authErrorResolve", "authErrorType", "authStatus", "cdn_slb", "epg_info", "epg_server",
            "HostingAccountID", "HostingMobileNumber", "HostingNickname", "HostingPassword",
            "HostingSessionID", "HostingUserPhoto", "IPTV_USER", "IPTV_USER_PASSWORD",
            "LastEPGAdd", "password", "TVDesktopGetURL", "TVDesktopID", "tvid", "username",
            "user_token", "usertoken", "UserToken" };

        /**
         * Scans every entry with equals, which is case-sensitive and never true for a null name.
         */
        public static boolean isAuthen(String name)
        {
            boolean contains = false;
            for (String s : mNames)
            {
                if (s.equals(name))
                {
                    contains = true;
                }
            }
            return contains;
        }
    }

    /**
     * Names routed to the summary table, matched exactly as written, including dotted paths such
     * as "Network.StaticIP".
     */
    public static final class Summary
    {
        public static final String STR_URI = SCHEMA + AUTHORITY + "/" + TABLE_SUMMARY;

        public static final Uri CONTENT_URI = Uri.parse(STR_URI);

        public static final String[] mNames = { "ACSREBOOT", "BootMode", "BufTime",
            "DataMgr.Volumn", "Device.DeviceInfo.AdditionalSoftwareVersion",
            "Device.ManagementServer.CPEPassword", "Device.ManagementServer.CPEUsername",
            "Device.ManagementServer.NATDetected", "Device.ManagementServer.Password",
            "Device.ManagementServer.UDPConnectionRequestAddress",
            "Device.ManagementServer.UpgradesManaged", "Device.ManagementServer.Username",
            "Device.Time.CurrentLocalTime", "Device.Time.NTPServer3", "Device.Time.NTPServer4",
            "Device.Time.NTPServer5",
            "Device.WANDevice.1.WANConnectionDevice.1.WANPPPConnection.1.ConnectionTrigger",
            "Device.X_00E0FC.LogParaConfiguration.LogLevel",
            "Device.X_00E0FC.LogParaConfiguration.LogOutPutType",
            "Device.X_00E0FC.LogParaConfiguration.LogType",
            "Device.X_00E0FC.LogParaConfiguration.SyslogContinueTime",
            "Device.X_00E0FC.LogParaConfiguration.SyslogServer",
            "Device.X_00E0FC.LogParaConfiguration.SyslogStartTime", "DirectPlay", "Iptv.Account",
            "Iptv.AccountID", "Iptv.EDSAddress", "Iptv.EDSAddressBackup", "Iptv.OTTPassword",
            "Iptv.Password", "lang", "LastManagementDomainBackup", "LogRecordInterval",
            "LogServerUrl", "LogUploadInterval", "ManagementDomainBackup", "NATHBinterval",
            "NetPwd", "NetUserID", "Network.AccessType", "Network.ConnectType",
            "Network.DHCPAccount", "Network.DHCPPassword", "Network.PPPoEAccount",
            "Network.PPPoEPassword", "Network.StaticDNS1", "Network.StaticDNS2",
            "Network.StaticGateway", "Network.StaticIP", "Network.StaticMask", "Network.TimeZone",
            "NoDataTime", "NTPDomain", "NTPDomainBackup", "ntvuseraccount", "ntvuserpassword",
            "PADAuthenBackgroundPicURL", "PADAuthenBackgroundPicURLBackup",
            "PVR.Download.playBufferLength", "PVR.Download.retryInterval",
            "PVR.Download.supportState", "PVR.LocalTimeshift.BufferLength",
            "PVR.LocalTimeshift.FilePathName", "PVR.LocalTimeshift.Flag",
            "PVR.LocalTimeshift.isEnable", "PVR.LocalTimeshift.MaxChannelBandwidth",
            "PVR.LocalTimeshift.StartMode", "Pwd", "RestoreEDSAddress", "RETDelayTime",
            "RETInterval", "RETSendPeriod", "SQABufferHLevel", "SQABufferLLevel",
            "SQABufferMLevel", "SupportHD", "System.ChannelSmooth", "System.DirectPlay",
            "System.HDCPDefault", "System.MacrovisionDefault", "System.ProductName",
            "System.Standard", "System.UpgradeServer", "System.WorkModel", "TransportProtocol",
            "TVMSDelayLength", "TVMSHeartbitInterval", "TVMSHeartbitUrl", "TVMSVODHeartbitUrl",
            "Update_check_interval", "UpgradesManaged", "UserID", "Wifi.ConnectType",
            "Wifi.StaticDNS1", "Wifi.StaticDNS2", "Wifi.StaticGateway", "Wifi.StaticIP",
            "Wifi.StaticMask" };

        /**
         * Linear scan of mNames that returns true if any entry equals name exactly.
         */
        public static boolean isSummary(String name)
        {
            boolean contains = false;
            for (String s : mNames)
            {
                if (s.equals(name))
                {
                    contains = true;
                }
            }
            return contains;
        }
    }

    /**
     * Default table for any key that is listed in neither Summary nor Authentication.
     */
    public static final class Stbconfig
    {
        public static final String STR_URI = SCHEMA + AUTHORITY + "/" + TABLE_STBCONFIG;

        public static final Uri CONTENT_URI = Uri.parse(STR_URI);
      
    }

    
}
