// Stand-in for the forms platform (not its real code): what a resource method answers: status, media type and entity.
package com.ibm.javax.ws.rs.core;

public class Response {

	/**
	 * Only four statuses here; the JAX-RS Status enum lists many more.
	 */
	public enum Status {
		OK(200),
		BAD_REQUEST(400),
		NOT_FOUND(404),
		INTERNAL_SERVER_ERROR(500);

		private final int mCode;

		Status(int pCode) {
			mCode = pCode;
		}

		public int getStatusCode() {
			return mCode;
		}
	}

	public static class ResponseBuilder {

		private final int mStatus;
		private String mType;
		private Object mEntity;

		ResponseBuilder(int pStatus) {
			mStatus = pStatus;
		}

		public ResponseBuilder type(MediaType pType) {
			mType = pType == null ? null : pType.toString();
			return this;
		}

		public ResponseBuilder type(String pType) {
			mType = pType;
			return this;
		}

		public ResponseBuilder entity(Object pEntity) {
			mEntity = pEntity;
			return this;
		}

		public Response build() {
			return new Response(mStatus, mType, mEntity);
		}
	}

	private final int mStatus;
	private final String mType;
	private final Object mEntity;

	Response(int pStatus, String pType, Object pEntity) {
		mStatus = pStatus;
		mType = pType;
		mEntity = pEntity;
	}

	public static ResponseBuilder status(Status pStatus) {
		return new ResponseBuilder(pStatus.getStatusCode());
	}

	public int getStatus() {
		return mStatus;
	}

	/** The media type as text, or null when none was set. */
	public String getMediaType() {
		return mType;
	}

	public Object getEntity() {
		return mEntity;
	}
}
