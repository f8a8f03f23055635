package app.data;

/**
 * The first six constants are attachments. A null mimeType means no fixed type, and PDF is the
 * only previewable attachment.
 */
public enum ContentType {

	ATTACH_UNKNOWN(true, false, null),
	ATTACH_IMG(true, false, "image/*"),
	ATTACH_PDF(true, true, "application/pdf"),
	ATTACH_XLS(true, false, "application/vnd.ms-excel"),
	ATTACH_DOC(true, false, "application/msword"),
	ATTACH_HWP(true, false, "application/haansofthwp"),

	TEXT_INPUT(false, false, "text/plain"),
	TAKECAMERA(false, false, "image/*"),

	SHARED_URL(false, true, null),
	SHARED_URL_THUMB(false, true, null),
	SHARED_TXT(false, false, "text/plain"), //일반 텍스트
	SHARED_MAP(false, false, null),
	SHARED_MAP_ROUTE(false, false, null),
	SHARED_GEO(false, false, null); //geo scheme

	public boolean isAttachment;
	public boolean isPreviewable;
	public String mimeType;

	ContentType(boolean isAttachment, boolean isPreviewable, String mimeType) {
		this.isAttachment = isAttachment;
		this.isPreviewable = isPreviewable;
		this.mimeType = mimeType;
	}
}
