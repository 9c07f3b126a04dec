/*
 * Receives WeChat OpenSDK callbacks for shares sent from this app. onCreate creates the API with
 * the app id from BuildConfig and passes the launching intent to handleIntent; onNewIntent does
 * the same for later intents. handleIntent calls back into onReq or onResp. onResp shows a toast
 * with the share result and closes the activity for send-message responses.
 */
package com.fennelin.onestart.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hjq.toast.Toaster;
import com.fennelin.onestart.BuildConfig;
import com.fennelin.onestart.R;
import com.fennelin.onestart.utils.AppLogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    //IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI wxapi;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent; wxapi here is the one created in
        // onCreate.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_entry);

        //通过WXAPIFactory工厂，获取IWXAPI的实例
        wxapi = WXAPIFactory.createWXAPI(this, BuildConfig.WX_ID);

        //注意：需要处理收到的intent数据
        wxapi.handleIntent(this.getIntent(), this);
    }

    //微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {

    }

    //第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        // SDK error codes: -2 means the user cancelled, 0 means success, and any other code is
        // shown as a failure.
        if (resp instanceof SendMessageToWX.Resp) {
            String token;
            String errorStr = resp.errStr;

            switch (resp.errCode) {
                case -2:
                    token = "用户取消分享";
                    Toaster.show(token);
                    break;
                case 0:
                    token = "分享成功";
                    Toaster.show(token);
                    break;
                default:
                    token = "分享失败";
                    Toaster.show(token);
                    break;
            }
        }


        // type 2: response to a send-message request
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (resp.getType() == 2) {
                AppLogUtil.i("---------------微信分享---正确返回-----------");
                finish();
            }

        } else {
            // In both branches, responses of other types leave the activity open.
            if (resp.getType() == 2) {
                AppLogUtil.i("WXEntryActivity >>>errCode = " + resp.errCode);
                finish();
            }
        }

    }
}
