/*
 * Holds the parsed answer to a contact message; each level (body, entries, status) can be null
 * when the answer lacks it, so readers check before going deeper.
 */
package com.obvetix.radiolikemee.model;

import java.util.List;

/**
 * Answer to a contact message: {body: {entries: [{status: "OK"|"ERROR", code}]}}.
 */
public class MessageResponse {

	private ResponseBody body;

	public ResponseBody getBody() {
		return body;
	}

	public void setBody(ResponseBody body) {
		this.body = body;
	}

	public static class ResponseBody {
		private List<ResponseEntry> entries;

		public List<ResponseEntry> getEntries() {
			return entries;
		}

		public void setEntries(List<ResponseEntry> entries) {
			this.entries = entries;
		}
	}

	public static class ResponseEntry {
		/**
		 * Kept as text; no check restricts it to "OK" or "ERROR".
		 */
		private String status;
		private String code;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}
}
