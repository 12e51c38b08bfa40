package com.lanvenex.cast.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvenex.cast.R;
import com.lanvenex.cast.base.network.StringResponseRequest;
import com.lanvenex.cast.base.network.NetworkEngine;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;
import com.lanvenex.cast.business.connect.BluetoothHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 用于模拟多种方法连接到指定WIFI的过程
 */
public class TestConnectionActivity extends Activity {

    @BindView(R.id.textview_logs)
    TextView mLogView;
    @BindView(R.id.test_ap_ssid)
    EditText mLoginSSID;
    @BindView(R.id.test_ap_pwd)
    EditText mLoginPwd;

    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothStateReceiver bluetoothStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_net_access);
        ButterKnife.bind(this);
        mLogView.setMovementMethod(ScrollingMovementMethod.getInstance());
        bluetoothStateReceiver = new BluetoothStateReceiver(this);
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothStateReceiver);
    }

    final void retryBluetoothConnect() {
        String wifiPwd = buildSignature(mLoginSSID.getText().toString()) + mLoginPwd.getText().toString();
        String ssidPwd = "PI@" + wifiPwd;

        final int MAX_RETRY = 10;
        int retryCount = 0;
        boolean ret;
        do {
            appendLog("### 第:" + (++retryCount) + "次");
            ret = BluetoothHelper.getInstance().setBluetoothName(ssidPwd);
        } while (!ret && retryCount <= MAX_RETRY);
        appendLog("连接蓝牙:" + (ret ? "成功" : "失败"));
    }

    private String buildSignature(String wifiName) {
        char[] c = new char[8];
        byte[] b = new byte[0];
        try {
            b = wifiName.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        char[] sign = new char[4];
        for (int i = 0; i < b.length; ++i) {
            sign[i % 4] += b[i] < 0 ? b[i] + 256 : b[i];
        }
        for (int i = 0; i < c.length; ++i) {
            int e = i % 2 == 0 ? (0xff & sign[i / 2]) >> 4 : 0xf & sign[i / 2];
            if (e > 9) {
                c[i] = (char) (87 + e);
            } else {
                c[i] = (char) (48 + e);
            }
        }
        return String.valueOf(c);
    }

    @OnClick(R.id.test_bt_connect)
    void btConnect() {
        appendLog("蓝牙连接配网...");
        if (bluetoothAdapter == null) {
            appendLog("设备不支持蓝牙，使用兼容模式重试");
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            appendLog("连接蓝牙...");
            bluetoothAdapter.enable();
        } else {
            retryBluetoothConnect();
        }
    }

    @OnClick(R.id.test_ap_connect)
    void apConenct() {
        appendLog("AP连接配网...");
        appendLog("当前Wifi：" + NetworkEngine.getInstance().getProxyPort());

        new PeiwangRequest(mLoginSSID.getText().toString(), mLoginPwd.getText().toString()).enqueue(new PeiwangCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1234:
                if (resultCode == Activity.RESULT_OK) {
                    appendLog("启动蓝牙成功!");
                } else {
                    appendLog("启动蓝牙失败!");
                }
                break;
            default:
                break;
        }
    }

    void appendLog(String log) {
        if (!PackageUtils.isMainThread()) {
            ThreadUtils.runOnMainThread(() -> {
                appendLog(log);

            });
            return;
        }
        if (mLogView != null) {
            mLogView.append(log);
            mLogView.append("\n");
        }
    }

    private class PeiwangRequest extends StringResponseRequest {
        private String encodedSsid;
        private String encodedPassword;

        public PeiwangRequest(String ssid, String password) {
            encodedSsid = URLEncoder.encode(ssid);
            encodedPassword = URLEncoder.encode(password);
        }

        @Override
        protected Object parseBody(String response) {
            return parseResponse(response);
        }

        @Override
        protected String getUrl() {
            StringBuilder sb = new StringBuilder("http://");
            sb.append(NetworkEngine.getInstance().getProxyHost())
                    .append(":")
                    .append("10101")
                    .append("/peiwang?ssid=")
                    .append(encodedSsid)
                    .append("&password=")
                    .append(encodedPassword);

            String ret = sb.toString();
            appendLog("发送配网请求：" + ret);
            return ret;
        }

        protected String parseResponse(String input) {
            return input;
        }
    }
}
