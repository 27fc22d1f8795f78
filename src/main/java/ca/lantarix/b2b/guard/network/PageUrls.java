/*
 * Builds absolute URLs for the policy and terms pages. Each is BASE_URL plus a page path, with
 * company_id from App passed to StringUtils.buildUrl as the only parameter.
 */
package ca.lantarix.b2b.guard.network;

import ca.lantarix.b2b.guard.App;
import ca.lantarix.b2b.guard.helper.StringUtils;

import java.util.HashMap;

/**
 * The Page urls.
 */
public final class PageUrls {

    /**
     * Policy page url
     */
    public static String policyPageUrl() {
        HashMap<String, String> params = new HashMap<>();
        params.put("company_id", App.getInstance().getCompanyId());
        // Relies on BASE_URL ending in a slash, because concat adds none.
        return StringUtils.buildUrl(ApiClient.BASE_URL.concat("page/policy"), params);
    }

    /**
     * Term page url
     */
    public static String termPageUrl() {
        HashMap<String, String> params = new HashMap<>();
        params.put("company_id", App.getInstance().getCompanyId());
        return StringUtils.buildUrl(ApiClient.BASE_URL.concat("page/term"), params);
    }
}
