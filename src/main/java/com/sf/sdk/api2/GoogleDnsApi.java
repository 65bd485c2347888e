/*
 * Asks the Google public DNS JSON endpoint for a host's A records and wraps the reply in a
 * DnsResponse. When the remote AppConfig carries an IP address, it is sent as edns_client_subnet
 * so the answers can suit that client's network.
 */
package com.sf.sdk.api2;

import android.text.TextUtils;

import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.dns.DnsResponse;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.api.ApiClient;
import com.sf.sdk.api.DataCallback;
import com.sf.sdk.api.JsonCallback;
import com.sf.sdk.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDnsApi {

	public static void resolveHost(final String hostName, final DataCallback<DnsResponse> callback) {
		ApiClient.Builder builder = new ApiClient.Builder("https://dns.google/resolve").addParam("name", hostName).addParam("type", "A");

		AppConfig appConfig = SdkConfig.getInstance().getRemoteConfig();
		if (appConfig != null && !TextUtils.isEmpty(appConfig.getIpAddress())) {
			builder.addParam("edns_client_subnet", appConfig.getIpAddress());
		}

		ApiClient client = builder.build();
		client.send(new JsonCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				try {
					DnsResponse dnsResponse = new DnsResponse(hostName, data);
					callback.onSuccess(dnsResponse);
				} catch (JSONException e) {
					// A reply without a "Status" field fails DnsResponse construction and is
					// reported as -4 with the exception text.
					e.printStackTrace();
					callback.onFailed(-4, e.toString());
				}
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				Logger2.warn("SFSDK", "Host " + hostName + " request Google DNS failed. code:" + errorCode + ", message:" + errorMsg);
				callback.onFailed(errorCode, errorMsg);
			}

		});
	}

}
