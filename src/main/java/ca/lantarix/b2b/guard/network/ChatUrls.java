/*
 * Builds absolute chat page URLs. Each method adds a chat path to BASE_URL and collects company_id
 * from App together with the given guard id and the second party's id. StringUtils.buildUrl then
 * turns these into the final URL.
 */
package ca.lantarix.b2b.guard.network;

import ca.lantarix.b2b.guard.App;
import ca.lantarix.b2b.guard.helper.StringUtils;

import java.util.HashMap;

/**
 * The Chat urls.
 */
public final class ChatUrls {

    public static String guardWithControlRoomChatUrl(String guardId, String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("company_id", App.getInstance().getCompanyId());
        params.put("guard_id", guardId);
        params.put("user_id", userId);
        // concat inserts no separator, so this relies on BASE_URL ending in a slash, which
        // Retrofit also demands of its base URL.
        return StringUtils.buildUrl(ApiClient.BASE_URL.concat("chat/guardWithControlRoomChat"), params);
    }

    public static String guardWithClientChatUrl(String guardId, String clientId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("company_id", App.getInstance().getCompanyId());
        params.put("guard_id", guardId);
        // The guard-to-client URL sends client_id where the control-room URL sends user_id.
        params.put("client_id", clientId);
        return StringUtils.buildUrl(ApiClient.BASE_URL.concat("chat/guardWithClientChat"), params);
    }
}
