/*
 * Maps Android dangerous-permission names to short Chinese group labels, which CheckPermissionHelp
 * shows the user when permissions are missing.
 */
package com.basic.framework.Util.permission;

import android.Manifest;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class PermissonConfig
{
    /**
     * Several permissions share one label, e.g. READ_CALENDAR and WRITE_CALENDAR both map to 日历,
     * so the missing-permission list names each group once. Lookups are by exact permission
     * string; the insertion order kept by LinkedHashMap is not relied on by the lookup.
     */
    static Map<String, String> permissionDesc = new LinkedHashMap<>();

    static
    {
        permissionDesc.put(Manifest.permission.CAMERA, "相机");

        permissionDesc.put(Manifest.permission.READ_CALENDAR, "日历");
        permissionDesc.put(Manifest.permission.WRITE_CALENDAR, "日历");

        permissionDesc.put(Manifest.permission.READ_CONTACTS, "联系人/通讯录");
        permissionDesc.put(Manifest.permission.WRITE_CONTACTS, "联系人/通讯录");
        permissionDesc.put(Manifest.permission.GET_ACCOUNTS, "联系人/通讯录");

        permissionDesc.put(Manifest.permission.ACCESS_FINE_LOCATION, "位置");
        permissionDesc.put(Manifest.permission.ACCESS_COARSE_LOCATION, "位置");

        permissionDesc.put(Manifest.permission.RECORD_AUDIO, "麦克风");

        permissionDesc.put(Manifest.permission.READ_PHONE_STATE, "电话/手机");
        permissionDesc.put(Manifest.permission.CALL_PHONE, "电话/手机");
        permissionDesc.put(Manifest.permission.READ_CALL_LOG, "电话/手机");
        permissionDesc.put(Manifest.permission.WRITE_CALL_LOG, "电话/手机");
        permissionDesc.put(Manifest.permission.ADD_VOICEMAIL, "电话/手机");
        permissionDesc.put(Manifest.permission.USE_SIP, "电话/手机");
        permissionDesc.put(Manifest.permission.PROCESS_OUTGOING_CALLS, "手机");

        permissionDesc.put(Manifest.permission.BODY_SENSORS, "传感器");

        permissionDesc.put(Manifest.permission.SEND_SMS, "短信");
        permissionDesc.put(Manifest.permission.READ_SMS, "短信");
        permissionDesc.put(Manifest.permission.RECEIVE_WAP_PUSH, "短信");
        permissionDesc.put(Manifest.permission.RECEIVE_MMS, "短信");

        permissionDesc.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储卡");
        permissionDesc.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储卡");

    }

    /**
     * 权限名翻译
     *
     * @param permissionName
     * @return
     */
    public static String redPermissionDesc(String permissionName)
    {
        // A name not in the table, including null, gets null from the map and is returned as an
        // empty string, so callers never receive null.
        String value = permissionDesc.get(permissionName);
        if (TextUtils.isEmpty(value))
        {
            return "";
        }
        return value;
    }
}
