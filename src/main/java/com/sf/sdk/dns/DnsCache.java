/*
 * Resolves host names to A-record addresses through Google DNS-over-HTTPS and keeps the answers in
 * memory in one shared instance. resolve first reads the cache. On a miss, it records the query
 * time, starts a lookup whose callback stores the response, and reads the cache again. All map
 * access goes through the lock object. A host whose last query started under 30 seconds ago is not
 * queried again.
 */
package com.sf.sdk.dns;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.api2.GoogleDnsApi;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.api.DataCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Process-wide cache of DNS responses keyed by host. The maps are read and written under lock.
 */
public class DnsCache {

	private final Object lock = new Object();

	private final Map<String, Long> lastQueryTimes; // 最近域名的查询时间
	private final Map<String, DnsResponse> responses; // DNS解析结果
	private final Map<String, CountDownLatch> pendingLatches;

	public DnsCache() {
		this.lastQueryTimes = new LinkedHashMap<>();
		this.responses = new LinkedHashMap<>();
		this.pendingLatches = new LinkedHashMap<>();
	}

	private static class SingletonHolder {
		@SuppressLint("StaticFieldLeak")
		private static final DnsCache INSTANCE = new DnsCache();
	}

	public static DnsCache getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static void reportDnsStart(boolean success, String host) {
		Map<String, Object> map = new HashMap<>();
		map.put("success", success);
		map.put("http_url", host);
		AnalyticsManager.getInstance().trackEventForApp("http_dns_start", map, null);
	}

	private static void reportDnsEnd(boolean success, String host, String result) {
		Map<String, Object> map = new HashMap<>();
		map.put("success", success);
		map.put("http_url", host);
		map.put("http_result", result);
		AnalyticsManager.getInstance().trackEventForApp("http_dns_end", map, null);
	}

	/**
	 * The interval is 30 000 ms. For example, a query at elapsed time 100 s blocks new queries for
	 * that host until 130 s.
	 */
	private static final Long MIN_QUERY_INTERVAL = 30 * 1000L;

	/**
	 * Reads lastQueryTimes without locking, so callers must hold lock.
	 */
	private boolean isRecentlyQueried(String host) {
		Long lastQuery = lastQueryTimes.get(host);
		if (lastQuery != null) {
			return SystemClock.elapsedRealtime() - lastQuery < MIN_QUERY_INTERVAL;
		}
		return false;
	}

	/**
	 * Clearing the query time as well lets the next resolve call query at once instead of waiting
	 * out the window.
	 */
	private void evict(String host) {
		lastQueryTimes.remove(host);
		responses.remove(host);
	}

	@Nullable
	public DnsResponse.DnsAnswer getValidAnswer(String host) {
		synchronized (lock) {
			DnsResponse response = responses.get(host);
			if (response == null || !response.isSuccess() || response.isAnswersEmpty()) {
				// The query time stays, so a host with no usable response is not queried again inside
				// the window.
				responses.remove(host);
				return null;
			}

			// Only the first answer is used; later records in the same response are never
			// returned.
			DnsResponse.DnsAnswer answer = response.getAnswers().get(0);
			// With a 60 s TTL, isExpired turns true 50 s after the response arrived, and the entry
			// is then dropped.
			if (answer == null || answer.getName() == null || answer.isExpired()) {
				evict(host);
				return null;
			}

			return answer;
		}
	}

	public String resolve(final String host) {
		if (!HostUtils.isValidHost(host)) {
			return null; // 不支持的类型
		}

		if (HostUtils.isIpLiteral(host)) {
			return null; // ip地址
		}

		String ipAddr = null;

		DnsResponse.DnsAnswer validAnswer = getValidAnswer(host);// 直接获取缓存结果
		if (validAnswer == null || validAnswer.isExpired()) {
			synchronized (lock) {
				// The check and the update happen in one lock hold, so two threads that miss at
				// the same moment do not both start a lookup.
				if (isRecentlyQueried(host)) {
					return null;
				}
				lastQueryTimes.put(host, SystemClock.elapsedRealtime());
			}

			// Http Dns检测开始
			reportDnsStart(true, host);

			GoogleDnsApi.resolveHost(host, new DataCallback<DnsResponse>() {
				@Override
				public void onSuccess(DnsResponse dnsResponse) {

					if (dnsResponse != null && dnsResponse.getAnswers() != null && !dnsResponse.getAnswers().isEmpty()) {
						synchronized (lock) {
							responses.put(host, dnsResponse);
						}
					}

					reportDnsEnd(true, host, dnsResponse == null ? null : dnsResponse.getRawJson());
				}

				@Override
				public void onFailed(int errCode, String errMsg) {
					reportDnsEnd(false, host, "[" + errCode + "]" + errMsg);
				}
			});

			// Reads the cache right after starting the lookup. It yields an address only if the
			// callback has already stored one; otherwise this call returns null, and a later call
			// can use the cached answer.
			validAnswer = getValidAnswer(host);
		}

		if (validAnswer != null) {
			ipAddr = validAnswer.getData();
		}

		return ipAddr;
	}

	/**
	 * Runs resolve on the SDK executor and drops its result, so it only fills the cache for later
	 * resolve calls.
	 */
	public void resolveAsync(final String host) {
		SdkManager.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				resolve(host);
			}
		});
	}
}
