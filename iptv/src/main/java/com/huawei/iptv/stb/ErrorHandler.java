/*
 * Shows a modal error dialog for an integer error code and finishes the activity once that dialog
 * is dismissed. showFailed wraps the code in a Message and posts it to this Handler, so
 * handleMessage and the dialog run on the looper of the thread that created the handler. All text
 * is loaded once in the constructor from the activity's string resources. Codes 0 and 1 select an
 * entry of errorTypeDetailInfo, and any other code shows the unknown-error text.
 */
package com.huawei.iptv.stb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ErrorHandler extends Handler
{
    private static final String TAG = "ErrorHandler";

    private com.huawei.iptv.stb.IPTVAPPActivity mActivity;

    public final static int ERROR_TYPE_IPTV_SETUP_FAILED = 0;
    public final static int ERROR_TYPE_RESOUCE_INSUFFICIENT = 1;
    public final static int ERROR_TYPE_UNKNOW = 100;

    /**
     * The error-type constants are used directly as indexes here, so 0 and 1 must keep matching
     * their slots; a new type needs a new slot and a new string loaded in initResoure.
     */
    private String[] errorTypeDetailInfo = { null, null };
    private String errorHint = null;
    private String confirm = null;
    private String unknowError = null;

    public ErrorHandler(com.huawei.iptv.stb.IPTVAPPActivity activity)
    {
        Log.i(TAG, "enter ErrorHandler");
        mActivity = activity;
        // Strings are read eagerly, so the activity must be able to resolve resources when the
        // handler is built.
        initResoure();
    }

    private void initResoure()
    {
        Log.i(TAG, "initResoure1");
        errorHint = mActivity.getString(R.string.error_info_error_hint);
        Log.i(TAG, "initResoure2");
        confirm = mActivity.getString(R.string.error_info_confirm);
        Log.i(TAG, "initResoure3");
        unknowError = mActivity.getString(R.string.error_info_unknow_error);
        Log.i(TAG, "initResoure4");
        errorTypeDetailInfo[0] = mActivity.getString(R.string.error_info_iptv_setup_failed);
        Log.i(TAG, "initResoure5");
        errorTypeDetailInfo[1] = mActivity.getString(R.string.error_info_resouce_insufficient);
        Log.i(TAG, "initResoure6");
    }

    private void showFailedDialog(String title, String content)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(content);
        builder.setTitle(title);
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // The listener fires on any dismissal, not only the button press, and every path ends by
        // finishing the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface d)
            {
                mActivity.finish();
            }
        });
        dialog.show();
    }

    public void handleMessage(Message msg)
    {
        Log.i(TAG, "handleMessage:msg.what=" + msg.what);
        String str = null;
        String errInfo = null;

        // The title is errorHint in all cases. For example, what=1 gives errorTypeDetailInfo[1],
        // while what=100 or any unlisted value falls to default and shows unknowError.
        switch (msg.what)
        {
        case ERROR_TYPE_IPTV_SETUP_FAILED:
            errInfo = errorHint;
            str = errorTypeDetailInfo[ERROR_TYPE_IPTV_SETUP_FAILED];
            break;
        case ERROR_TYPE_RESOUCE_INSUFFICIENT:
            errInfo = errorHint;
            str = errorTypeDetailInfo[ERROR_TYPE_RESOUCE_INSUFFICIENT];
            break;
        default:
            errInfo = errorHint;
            str = unknowError;
            break;
        }

        showFailedDialog(errInfo, str);
        // The activity finishes once the dialog is dismissed, after the user has read it.
    }

    /**
     * Handler.sendMessage can be called from any thread; the dialog is then built later on the
     * handler's own thread, not before this returns.
     */
    public void showFailed(int errorType)
    {
        Log.i(TAG, "Receive error: errorType=" + errorType);
        Message msg = new Message();
        msg.what = errorType;
        sendMessage(msg);
    }
}
