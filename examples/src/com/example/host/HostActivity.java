package com.example.host;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calroto.android.vrsdk.RsAppInfo;
import com.calroto.android.vrsdk.RsVrCallBack;
import com.calroto.android.vrsdk.RsVrEntity;
import com.calroto.android.vrsdk.RsVrSdk;

/**
 * 宿主 App 的页面：创建时初始化 VR SDK，点击按钮打开 VR 页面
 */
public class HostActivity extends Activity {

    public static final String VR_URL = "https://vr.example.com/pano/house-1?loadingType=1";

    private final RsVrCallBack mVrCallBack = new RsVrCallBack() {
        @Override
        public RsAppInfo appInfo() {
            return new RsAppInfo() {
                @Override
                public String appId() {
                    return "host-app-id";
                }

                @Override
                public String appSecret() {
                    return "host-app-secret";
                }

                @Override
                public String userAgent() {
                    return "ExampleHost/1.0";
                }

                @Override
                public String scheme() {
                    return "examplehost";
                }
            };
        }

        @Override
        public String getUserId() {
            return "user-42";
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RsVrSdk.init(this, mVrCallBack);

        Button openVr = new Button(this);
        openVr.setId(android.R.id.button1);
        openVr.setText("Open VR");
        openVr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RsVrSdk.openVr(HostActivity.this, new RsVrEntity(VR_URL)
                        .setCoverUrl("https://img.example.com/house-1/cover.jpg")
                        .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
            }
        });
        setContentView(openVr);
    }
}
