// Stand-in for the maker's transmission SDK (com.lanvenex.transmissionsdk), not the real library.
package com.lanvenex.transmissionsdk.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanvenex.common.JsonEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TV found on the network or reached through the server: its address, identity and the
 * businesses it advertises.
 */
public class DeviceInfo implements JsonEntity, Parcelable, Serializable {
    public String guid;
    public String name;
    public String qua;
    public String ipAddr;
    public int port;
    /** Where the device came from; ConnectManager marks a remembered device with 2. */
    public int source;
    /** Device kind; the installer reaches type 2 over adb and types 1 and 3 natively. */
    public int type;
    public boolean isInstallApp;
    public HashMap<String, Business> businesses;

    public DeviceInfo() {
    }

    public Map<String, Business> getBusiness() {
        return businesses;
    }

    @Override
    public String getId() {
        return guid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("guid", guid);
            json.putOpt("name", name);
            json.putOpt("qua", qua);
            json.putOpt("ip", ipAddr);
            json.put("port", port);
            json.put("source", source);
            json.put("type", type);
            json.put("isInstallApp", isInstallApp);
            if (businesses != null) {
                JSONObject bs = new JSONObject();
                for (Map.Entry<String, Business> entry : businesses.entrySet()) {
                    JSONObject b = new JSONObject();
                    b.putOpt("type", entry.getValue().type);
                    b.put("version", entry.getValue().version);
                    bs.put(entry.getKey(), b);
                }
                json.put("businesses", bs);
            }
        } catch (JSONException ignore) {
        }
        return json;
    }

    /**
     * Same address and same guid.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo other = (DeviceInfo) o;
        return port == other.port && TextUtils.equals(ipAddr, other.ipAddr) && TextUtils.equals(guid, other.guid);
    }

    @Override
    public int hashCode() {
        int h = ipAddr != null ? ipAddr.hashCode() : 0;
        h = 31 * h + port;
        return 31 * h + (guid != null ? guid.hashCode() : 0);
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    protected DeviceInfo(Parcel in) {
        guid = in.readString();
        name = in.readString();
        qua = in.readString();
        ipAddr = in.readString();
        port = in.readInt();
        source = in.readInt();
        type = in.readInt();
        isInstallApp = in.readInt() != 0;
        int n = in.readInt();
        if (n >= 0) {
            businesses = new HashMap<>();
            for (int i = 0; i < n; i++) {
                String key = in.readString();
                businesses.put(key, new Business(in.readString(), in.readInt()));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(name);
        dest.writeString(qua);
        dest.writeString(ipAddr);
        dest.writeInt(port);
        dest.writeInt(source);
        dest.writeInt(type);
        dest.writeInt(isInstallApp ? 1 : 0);
        if (businesses == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(businesses.size());
            for (Map.Entry<String, Business> entry : businesses.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue().type);
                dest.writeInt(entry.getValue().version);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
