package com.sap.gwpa.proxy;

/**
 * A link to a media resource: the query that reaches it, its content type and, for a new media
 * entry, the slug the server may use to name it.
 */
public class MediaLink {

	private ODataQuery query;
	private String contentType;
	private String slug;

	public MediaLink(ODataQuery query, String contentType) {
		this.query = query;
		this.contentType = contentType;
	}

	public ODataQuery getQuery() {
		return query;
	}

	public String getContentType() {
		return contentType;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}
}
