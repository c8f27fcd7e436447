/*
 * Serializes the two push payload holders to JSON strings; a GamePayload's JSON becomes the value
 * of a PushTaskInfo, so the game JSON ends up string-escaped inside the outer object.
 */
package com.mimeno.api.promotesdk.push;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushPayloads {
    
    public static final class PushTaskInfo {
        public int type;
        public String value;

        public static String toJson(PushTaskInfo info) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", info.type);
                // A null value makes JSONObject.put remove the key, so it is absent from the
                // output.
                jsonObject.put("value", info.value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }
    }

    
    public static final class GamePayload {
        public String gameId;

        
        public static String toJson(GamePayload payload) {
            JSONObject j = new JSONObject();
            try {
                j.put("gameId", payload.gameId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            return j.toString();
        }
    }
}
