/*
 * Reports share clicks to the VR layer by building a small JSON event and passing its string to
 * VrBase.bridgeEvent.
 */
package com.calroto.android.vrsdk;

import com.cydetec.common.vr.base.VrBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class BridgeUtils {

    public static void bridgeShareXcxClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put("share_type", "xcx");
        VrBase.bridgeEvent(eventJson("click_share", map));
    }

    public static void bridgeShareCopyClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put("share_type", "copy");
        VrBase.bridgeEvent(eventJson("click_share", map));
    }

    /**
     * Nests the map under "message": for example, type click_share with share_type copy gives an
     * object whose type is click_share and whose message object holds share_type copy. putOpt
     * skips null keys or values, and on JSONException the trace is printed and whatever was built
     * so far is returned.
     */
    private static String eventJson(String type, Map<String, String> message) {
        JSONObject object = new JSONObject();
        JSONObject messageObj = new JSONObject();
        try {
            object.putOpt("type", type);
            for (Map.Entry<String, String> entry : message.entrySet()) {
                messageObj.putOpt(entry.getKey(), entry.getValue());
            }
            object.putOpt("message", messageObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
