package com.obvetix.radiolikemee.model;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A message to the station (contact form and messenger), posted as JSON. An attached file goes
 * along base64-encoded with its name; one that can't be read is left out.
 */
public class ContactRequest {

	private final String authUser;
	private final String authToken;
	private final String deviceId;
	private final String title;
	private final String request;
	private final String osVersion;
	private final String deviceModel;
	private String attachmentName;
	private String attachment;

	public ContactRequest(String authUser, String authToken, String deviceId, String title, String request,
						  String osVersion, String deviceModel, File attachment) {
		this.authUser = authUser;
		this.authToken = authToken;
		this.deviceId = deviceId;
		this.title = title;
		this.request = request;
		this.osVersion = osVersion;
		this.deviceModel = deviceModel;
		if (attachment != null) {
			try (InputStream in = new FileInputStream(attachment)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				this.attachment = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
				this.attachmentName = attachment.getName();
			} catch (IOException ignored) {
				// sent without the attachment
			}
		}
	}
}
