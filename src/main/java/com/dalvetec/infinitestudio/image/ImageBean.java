/*
 * Only imageUrl takes part in equals and hashCode; thumbUrl and vectorURL are plain data carried
 * alongside.
 */
package com.dalvetec.infinitestudio.image;

/**
 * One image of a search result or an online gallery: the address of its thumbnail and of the
 * full image. Two beans are equal when they name the same full image, so a search hit matches the
 * entry of the same image in the recent-images list.
 */
public class ImageBean {

	private String thumbUrl;
	private String imageUrl;

	/**
	 * Address of a vector version of the image, or null when there is none.
	 */
	public String vectorURL;

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * A bean is local when its image address is a file path rather than a web address.
	 */
	public boolean isLocal() {
		// Any address without :// counts as local, so a bare file path is local while an http
		// address is not; a null address is never local.
		return imageUrl != null && !imageUrl.contains("://");
	}

	/**
	 * A bean without an image address equals only itself.
	 */
	@Override
	public boolean equals(Object object) {
		if(this == object)
			return true;
		if(!(object instanceof ImageBean))
			return false;
		// Thumbnails are ignored: two beans with the same image address and different thumbnails
		// are equal.
		return imageUrl != null && imageUrl.equals(((ImageBean) object).imageUrl);
	}

	@Override
	public int hashCode() {
		// Using the identity hash for a null address matches equals, under which such a bean
		// equals only itself.
		return imageUrl != null ? imageUrl.hashCode() : System.identityHashCode(this);
	}

}
