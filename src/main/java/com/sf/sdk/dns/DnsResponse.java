package com.sf.sdk.dns;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed result of one JSON DNS lookup for a single host. Status is required, while flags,
 * questions and answers are optional.
 */
public class DnsResponse {

	public static class DnsAnswer {

		private String name;
		private int type;
		private long ttl;
		private String data;
		private long receivedAt;

		// data without the trailing dot, or null once the record has expired
		public String getData() {
			if (data == null || isExpired()) {
				return null;
			}
			if (data.endsWith(".")) {
				return data.substring(0, data.length() - 1);
			} else {
				return data;
			}
		}

		public String getName() {
			return name;
		}

		// a record counts as expired 10 seconds before its TTL runs out
		public boolean isExpired() {
			long lifeMillis = (ttl - 10) * 1000;
			return SystemClock.elapsedRealtime() - receivedAt > lifeMillis;
		}
	}

	@SuppressWarnings("unused")
	public static class DnsQuestion {
		private String name;
		private int type;
	}

	private String host;
	private String rawJson;
	private int status;
	private boolean authenticData; // AD -- The AD (authentic data) bit.
	private boolean checkingDisabled; // CD -- The CD (checking disabled) bit.
	private boolean recursionAvailable; // RA -- The RA (recursion available) bit.
	private boolean recursionDesired; // RD -- The RD (recursion desired) bit.
	private boolean truncated; // TC -- The TC (truncated) bit.
	private String comment; // Comment
	private String clientSubnet; // edns_client_subnet
	private List<DnsQuestion> questions; // Question -- An array of DNS question objects.
	private List<DnsAnswer> answers; // Answer -- An array of DNS Resource Records format objects.

	/**
	 * Throws JSONException when Status is missing. Flags default to false when absent.
	 */
	public DnsResponse(String host, JSONObject json) throws JSONException {
		this.host = host;

		rawJson = json.toString();

		status = json.getInt("Status");
		authenticData = json.optBoolean("AD");
		checkingDisabled = json.optBoolean("CD");
		recursionAvailable = json.optBoolean("RA");
		recursionDesired = json.optBoolean("RD");
		truncated = json.optBoolean("TC");

		JSONArray questionsArray = json.optJSONArray("Question");
		// questions stays null when the array is missing or empty.
		if (questionsArray != null && questionsArray.length() > 0) {
			int len = questionsArray.length();
			questions = new ArrayList<>(len);
			for (int i = 0; i < len; i++) {
				JSONObject obj = questionsArray.getJSONObject(i);
				DnsQuestion question = new DnsQuestion();
				question.type = obj.optInt("type");
				question.name = obj.optString("name");
				questions.add(question);
			}
		}

		JSONArray answersArray = json.optJSONArray("Answer");
		// answers stays null when the array is missing or empty.
		if (answersArray != null && answersArray.length() > 0) {
			int len = answersArray.length();
			// Every answer in one response shares this timestamp, so all of them expire together
			// by TTL alone.
			long now = SystemClock.elapsedRealtime();
			answers = new ArrayList<>(len);
			for (int i = 0; i < len; i++) {
				JSONObject obj = answersArray.getJSONObject(i);
				DnsAnswer answer = new DnsAnswer();
				answer.type = obj.optInt("type");
				answer.ttl = obj.optLong("TTL");
				answer.data = obj.optString("data");
				answer.name = obj.optString("name");
				answer.receivedAt = now;
				// optString yields "" for a missing key, so this length check drops answers
				// without data.
				if (answer.data != null && answer.data.length() > 0) {
					answers.add(answer);
				}
			}
		}

		comment = json.optString("Comment");
		clientSubnet = json.optString("edns_client_subnet");
	}

	// answers
	public List<DnsAnswer> getAnswers() {
		return answers;
	}

	// raw response JSON
	public String getRawJson() {
		return rawJson;
	}

	// whether there are no answers
	public boolean isAnswersEmpty() {
		return answers == null || answers.isEmpty();
	}

	// is status code success
	public boolean isSuccess() {
		return status == 0;
	}
}
