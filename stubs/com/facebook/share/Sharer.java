/*
 * Stand-in for Facebook's Android SDK (a sign-in service, not rebuilt here): only what
 * FacebookWrapper calls.
 */
package com.facebook.share;

public interface Sharer {

	final class Result {
		private final String m_PostId;

		public Result(String postId) {
			m_PostId = postId;
		}

		public String getPostId() {
			return m_PostId;
		}
	}
}
