/*
 * Loads the server's domain table and probes a base URL, wrapping ApiClient calls and handing
 * results to a DataCallback. checkDomainRoute POSTs to a test path under the given base URL and
 * passes the reply JSON back unchanged. fetchDomains GETs a URL and turns each key of the reply's
 * "data" object into a DomainEntry. Before reporting success, it stores the top-level
 * "gameServerIp" through SdkConfig's setToken.
 */
package com.sf.sdk.api2;

import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.DomainEntry;
import com.sf.sdk.api.ApiClient;
import com.sf.sdk.api.DataCallback;
import com.sf.sdk.api.JsonCallback;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大区线路和域名
 */
public class DomainApi {

	public static void checkDomainRoute(final String baseUrl, final DataCallback<JSONObject> callback) {
		ApiClient.Builder builder = new ApiClient.Builder(baseUrl + "/test/uid");
		ApiClient client = builder.build();

		client.post(new JsonCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				callback.onSuccess(data);
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				// Failures are logged with the base URL before being forwarded, so the log shows
				// which route failed.
				Logger2.warn("SFSDK", "Domain " + baseUrl + " route failed. code:" + errorCode + ", message:" + errorMsg);
				callback.onFailed(errorCode, errorMsg);
			}
		});
	}

	public static void fetchDomains(String url, final DataCallback<Map<String, DomainEntry>> callback) {
		ApiClient.Builder builder = new ApiClient.Builder(url);
		ApiClient client = builder.build();

		client.get(new JsonCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					JSONObject data = json.optJSONObject("data");
					// A missing or empty "data" object is reported as code -2, kept apart from the
					// -4 used for a parse error.
					if (data == null || data.length() == 0) {
						callback.onFailed(-2, null);
						return;
					}

					Map<String, DomainEntry> domains = new LinkedHashMap<>();
					Iterator<String> iterator = data.keys();
					String key;
					while (iterator.hasNext()) {
						key = iterator.next();
						// getJSONObject throws if a value is not an object, which fails the whole
						// table with -4 instead of skipping that key.
						DomainEntry entry = new DomainEntry(data.getJSONObject(key));
						domains.put(key, entry);
					}

					// save gameServerIp
					String gameServerIp = json.optString("gameServerIp");
					// optString gives an empty string when "gameServerIp" is absent, so that empty
					// value is what gets stored.
					SdkConfig.getInstance().setToken(gameServerIp);

					callback.onSuccess(domains);
				} catch (JSONException e) {
					callback.onFailed(-4, null);
					Logger2.error("SFSDK", "Request domain failed." + " response parse failed with exception.", e);
				}
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				Logger2.warn("SFSDK", "Request domain failed. code:" + errorCode + ", message:" + errorMsg);
				callback.onFailed(errorCode, errorMsg);
			}
		});
	}
}
