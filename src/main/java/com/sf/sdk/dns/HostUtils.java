/*
 * Validates host strings: isValidHost accepts IP literals through isIpLiteral and otherwise
 * matches a hostname pattern.
 */
package com.sf.sdk.dns;

import android.text.TextUtils;

class HostUtils {

	/**
	 * A hostname (labels of letters, digits and '-') or an IP literal.
	 */
	static boolean isValidHost(String host) {
		// The lookahead caps the whole name at 253 characters, each label is 1 to 63 characters
		// without a leading or trailing '-', and one trailing dot is allowed.
		return !TextUtils.isEmpty(host) && (isIpLiteral(host)
				|| host.matches("(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)*[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.?"));
	}

	/**
	 * An IPv4 literal such as 127.0.0.1, or an IPv6 one (hostnames never contain ':').
	 */
	static boolean isIpLiteral(String host) {
		return host.matches("\\d{1,3}(\\.\\d{1,3}){3}") || host.indexOf(':') >= 0;
	}
}
