/*
 * Builds and sends an authenticated GET to the Live profile endpoint using the OneDrive SDK's
 * request classes. createMeRequest makes a builder for the endpoint, buildRequest turns it into a
 * ProfileRequest, and fetch sends it asynchronously. The JSON response is read into a LiveProfile.
 */
package com.cyvelia.explorerfile.filemanager.category;

import java.util.List;

public class LiveApi {
	public static class LiveProfile implements com.onedrive.sdk.serializer.IJsonBackedObject {
		/**
		 * Gson maps the response's "name" field into this field.
		 */
		@com.google.gson.annotations.SerializedName(value = "name")
		public String displayName;
		
		@Override
		public void setRawObject(com.onedrive.sdk.serializer.ISerializer parser, com.google.gson.JsonObject json) {
			
		}
	}
	
	public static class ProfileRequest extends com.onedrive.sdk.http.BaseRequest
			implements com.onedrive.sdk.http.IHttpRequest {
		
		public ProfileRequest(
				String requestUrl,
				com.onedrive.sdk.extensions.IOneDriveClient oauth,
				List<com.onedrive.sdk.options.Option> requestOptions) {
			super(requestUrl, oauth, requestOptions, LiveProfile.class);
		}
		
		/**
		 * Sends the request without a body; the callback receives the parsed LiveProfile or the
		 * failure.
		 */
		public void fetch(com.onedrive.sdk.concurrency.ICallback<LiveProfile> callback) {
			super.send(
				com.onedrive.sdk.http.HttpMethod.GET, callback, null);
		}
	}
	
	public static class ProfileRequestBuilder extends com.onedrive.sdk.http.BaseRequestBuilder {

		public ProfileRequestBuilder(
				String requestUrl,
				com.onedrive.sdk.extensions.IOneDriveClient oauth,
				List<com.onedrive.sdk.options.Option> requestOptions) {
			super(requestUrl, oauth, requestOptions);
		}
		
		/**
		 * Each call creates a new request that reuses the builder's URL and client.
		 */
		public ProfileRequest buildRequestWithOptions(List<com.onedrive.sdk.options.Option> options) {
			return new ProfileRequest(this.getRequestUrl(), this.getClient(), options);
		}

		public ProfileRequest buildRequest() {
			return buildRequestWithOptions(this.getOptions());
		}
	}
		
	/**
	 * Starts with no request options, so buildRequest passes the builder's own (null) options on.
	 */
	public static ProfileRequestBuilder createMeRequest(com.onedrive.sdk.extensions.IOneDriveClient session) {
        return new ProfileRequestBuilder("https://apis.live.net/v5.0/me", session, null); //$NON-NLS-1$
	}
}
