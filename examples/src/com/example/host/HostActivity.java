/*
 * Host screen whose only content is one button; tapping it asks RsVrSdk to open the VR page for a
 * fixed panorama URL, with a cover image and portrait orientation set on the RsVrEntity.
 */
package com.example.host;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calroto.android.vrsdk.RsVrEntity;
import com.calroto.android.vrsdk.RsVrSdk;

/**
 * 宿主 App 的页面：点击按钮打开 VR 页面（SDK 已在 HostApplication 中初始化）
 */
public class HostActivity extends Activity {

    public static final String VR_URL = "https://vr.example.com/pano/house-1?loadingType=1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button openVr = new Button(this);
        // The framework id button1 is what HostExample looks up to click this button.
        openVr.setId(android.R.id.button1);
        openVr.setText("Open VR");
        openVr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entity is built fresh on every click, and openVr receives this activity as
                // the launching context.
                RsVrSdk.openVr(HostActivity.this, new RsVrEntity(VR_URL)
                        .setCoverUrl("https://img.example.com/house-1/cover.jpg")
                        .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
            }
        });
        setContentView(openVr);
    }
}
