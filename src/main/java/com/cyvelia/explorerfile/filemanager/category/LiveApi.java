package com.cyvelia.explorerfile.filemanager.category;

import java.util.List;

public class LiveApi {
	public static class LiveProfile implements com.c.a.i.f {
		@com.google.b.a.c(a = "name")
		public String displayName;
		
		@Override
		public void a(com.c.a.i.g parser, com.google.b.y json) {
			
		}
	}
	
	public static class ProfileRequest extends com.c.a.f.d
			implements com.c.a.f.p {
		
		public ProfileRequest(
				String requestUrl,
				com.c.a.d.y oauth,
				List<com.c.a.h.b_2> requestOptions) {
			super(requestUrl, oauth, requestOptions, LiveProfile.class);
		}
		
		public void fetch(com.c.a.b.j<LiveProfile> callback) {
			super.a(
				com.c.a.f.k.GET, callback, null);
		}
	}
	
	public static class ProfileRequestBuilder extends com.c.a.f.e {

		public ProfileRequestBuilder(
				String requestUrl,
				com.c.a.d.y oauth,
				List<com.c.a.h.b_2> requestOptions) {
			super(requestUrl, oauth, requestOptions);
		}
		
		public ProfileRequest buildRequestWithOptions(List<com.c.a.h.b_2> options) {
			return new ProfileRequest(this.e(), this.d(), options);
		}

		public ProfileRequest buildRequest() {
			return buildRequestWithOptions(this.f());
		}
	}
		
	public static ProfileRequestBuilder createMeRequest(com.c.a.d.y session) {
        return new ProfileRequestBuilder("https://apis.live.net/v5.0/me", session, null); //$NON-NLS-1$
	}
}
