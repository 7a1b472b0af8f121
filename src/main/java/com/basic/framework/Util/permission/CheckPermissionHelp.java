/*
 * Wraps Android runtime permission requests for one AppCompatActivity. checkSelfPermission decides
 * whether to report success at once, ask the system, or send the user to the app's settings page.
 * The activity must forward its onRequestPermissionsResult and onActivityResult calls here so the
 * results reach the same PermissionInfo. That PermissionInfo, from the latest checkSelfPermission
 * call, is kept in a field, and every later callback and dialog button reports to it. A
 * per-permission flag in default SharedPreferences records which permissions were already
 * requested, which is how a denial the system will no longer ask about is told apart from a first
 * request.
 */
package com.basic.framework.Util.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.basic.framework.R;
import com.basic.framework.base.App;
import com.basic.framework.filemanager.SharedPreferencesUtils;

public class CheckPermissionHelp
{

    /**
     * Request code matched in onRequestPermissionsResult; permission results carrying any other
     * code are ignored here.
     */
    private static final int GET_PERMISSION_CODE = 20170925;
    /**
     * Request code for the settings screen; only activity results with this code trigger
     * onSettingsBack.
     */
    private static final int ACTION_APPLICATION_DETAILS_SETTINGS_CODE = 2017;
    /**
     * Prefix of the SharedPreferences flag, one key per permission, e.g. permission_asked_
     * followed by android.permission.CAMERA.
     */
    private static final String ASKED_KEY = "permission_asked_";
    /**
     * Target of every callback and dialog button; it is only set by checkSelfPermission, so a
     * result arriving before any check throws inside the try and is printed.
     */
    private PermissionInfo permissionInfo;
    AppCompatActivity context;

    public CheckPermissionHelp(AppCompatActivity context)
    {
        this.context = context;
    }

    /**
     * 请求用户授权（许可权）
     *
     * @param permissionInfo
     */
    @SuppressLint("NewApi")
    public void checkSelfPermission(PermissionInfo permissionInfo)
    {
        try
        {
            // Stored first so that the dialog buttons, the permission result and the return from
            // settings all report to this request.
            this.permissionInfo = permissionInfo;
            boolean isAllGranted = true;//是否全部授权
            boolean isHasAllAllow = true;//未授权的权限是否都可再次申请
            StringBuffer stringBuffer = new StringBuffer("\n");
            //6.0才用动态权限
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionInfo.permissionNames == null || permissionInfo.permissionNames.length <= 0)
            {
                // Below API 23 permissions are granted at install, and a null or empty list needs
                // nothing, so success is reported at once.
                permissionInfo.onPermissionAccept();
                return;
            }
            //检查该权限是否已经获取
            for (String permissionName : permissionInfo.permissionNames)
            {
                //查看是否授权
                int checkSelfPermission = ContextCompat.checkSelfPermission(context, permissionName);
                if (!(checkSelfPermission == PackageManager.PERMISSION_GRANTED))
                {
                    isAllGranted = false;
                    //申请过且不再弹出系统授权框的，才需到设置中打开
                    if (!context.shouldShowRequestPermissionRationale(permissionName)
                            && SharedPreferencesUtils.getValueFromDefaultSP(context, ASKED_KEY + permissionName, false))
                    {
                        // A false rationale together with the saved asked flag means the system
                        // dialog will not appear again. Example with CAMERA: on the first check
                        // the flag is false, so it is requested; after a plain denial the
                        // rationale is true, so it is requested again; after denial with "don't
                        // ask again" the rationale is false and the flag true, so the user is sent
                        // to settings.
                        isHasAllAllow = false;
                    }
                    // Every denied permission is listed for the dialog message, including those
                    // that could still be requested.
                    appandPermissionName(stringBuffer, permissionName);
                }
            }
            // All granted wins; otherwise one permission that can no longer be requested sends the
            // user to settings for the whole set; otherwise the system dialog is shown.
            if (isAllGranted)
            {
                permissionInfo.onPermissionAccept();
            } else if (!isHasAllAllow)
            {
                showOpenPermissionDialog(stringBuffer.toString(), false);
            } else
            {
                //继续申请该权限，记下已申请过
                for (String permissionName : permissionInfo.permissionNames)
                {
                    // Flags are written for every name, already granted ones included, and the
                    // full array is requested, not only the denied names.
                    SharedPreferencesUtils.putKeyValueApply(context, ASKED_KEY + permissionName, true);
                }
                context.requestPermissions(permissionInfo.permissionNames, GET_PERMISSION_CODE);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 缓存权限名称
     *
     * @param stringBuffer
     * @param permissionName
     */
    public void appandPermissionName(StringBuffer stringBuffer, String permissionName)
    {
        // Entries are deduplicated by description, not by name, so READ_CONTACTS and
        // WRITE_CONTACTS add one line. With CAMERA and RECORD_AUDIO denied the buffer becomes a
        // newline, then tab, quoted camera label and newline, then tab, quoted microphone label
        // and newline.
        String desc = PermissonConfig.redPermissionDesc(permissionName);
        if (!TextUtils.isEmpty(permissionName) && !stringBuffer.toString().contains(desc))
        {
            stringBuffer.append("\t");
            stringBuffer.append("\"");
            stringBuffer.append(desc);
            stringBuffer.append("\"");
            stringBuffer.append("\n");
        }
    }

    /**
     * 权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        try
        {
            if (requestCode == GET_PERMISSION_CODE)
            {
                // An empty result array, which Android delivers when the request is interrupted,
                // leads to no callback at all.
                if (grantResults.length > 0)
                {
                    boolean isAllGranted = true;
                    int index = 0;
                    StringBuffer stringBuffer = new StringBuffer("\n");
                    for (int grantResult : grantResults)
                    {
                        if (!(grantResult == PackageManager.PERMISSION_GRANTED))
                        {
                            isAllGranted = false;
                            // permissions and grantResults are parallel arrays, so index pairs
                            // each result with its name.
                            appandPermissionName(stringBuffer, permissions[index]);
                        }
                        index++;
                    }
                    if (isAllGranted)
                    {
                        permissionInfo.onPermissionAccept();
                    } else
                    {
                        // Reject is reported before the dialog, so the dialog is told isRejected
                        // true and its quit button does not report it a second time.
                        permissionInfo.onPermissionReject();
                        showOpenPermissionDialog(stringBuffer.toString(), true);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 显示打开权限对话框
     *
     * @param isRejected 已回调过 onPermissionReject，退出时不再回调
     */
    private void showOpenPermissionDialog(String permissionName, final boolean isRejected)
    {
        // An application-wide handler, when set, replaces the built-in dialog entirely, including
        // the quit and settings behaviour below.
        IMissPremissionResult missPremissionImp = App.getInstance().getMissPremissionImp();
        if (missPremissionImp != null)
        {
            missPremissionImp.showMissPermissionDialog(context, permissionName);
            return;
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(R.string.basic_framework_help);
        // If the list trims to blank, an empty string fills the message argument.
        adb.setMessage(context.getString(R.string.basic_framework_help_text, (TextUtils.isEmpty(permissionName.trim()) ? "" : permissionName)));
        adb.setNegativeButton(R.string.basic_framework_quit, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // For constrained requests, quitting ends the whole process after 500 ms instead
                // of reporting rejection.
                if (permissionInfo.isConstraintOpen)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            System.exit(0);
                        }
                    }, 500);
                } else if (!isRejected)
                {
                    permissionInfo.onPermissionReject();
                }
            }
        });

        adb.setPositiveButton(R.string.basic_framework_settings, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                startAppSettings();
            }
        });
        adb.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings()
    {
        // Opens this app's own details page in system settings; its result returns through
        // onActivityResult with ACTION_APPLICATION_DETAILS_SETTINGS_CODE.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivityForResult(intent, ACTION_APPLICATION_DETAILS_SETTINGS_CODE);
    }

    /**
     * 打开设置后返回值
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // onSettingsBack is called whatever the resultCode is; no grant state is checked or passed
        // here.
        if (requestCode == ACTION_APPLICATION_DETAILS_SETTINGS_CODE)
        {
            try
            {
                permissionInfo.onSettingsBack();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 没有权限提示界面结果接口,实现该接口提示的dialog则为应用上下文的dialog
     */
    public interface IMissPremissionResult
    {
        /**
         * Receives the activity and the formatted list of missing permission descriptions built by
         * appandPermissionName.
         */
        void showMissPermissionDialog(Context context, String permissionName);
    }
}
