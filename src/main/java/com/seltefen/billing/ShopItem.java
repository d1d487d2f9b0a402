package com.seltefen.billing;

/**
 * One row of the shop list: the store's product details joined with the vendor's product entry
 * (images, info link, article number, subscription type, sort order) and the purchase state. The
 * article-number-only form is the row for entering a licence number.
 */
public class ShopItem {

	private final ProductDetails details;
	private final String imageUrl;
	private final String link;
	private final String artNr;
	private final int subType;
	private final int sortOrder;
	private final boolean purchased;
	private final boolean autoRenewing;

	public ShopItem(ProductDetails details, String imageUrl, String imageUrl2, String link, String artNr, int subType, int sortOrder,
			boolean purchased, boolean autoRenewing) {
		this.details = details;
		this.imageUrl = imageUrl;
		this.link = link;
		this.artNr = artNr;
		this.subType = subType;
		this.sortOrder = sortOrder;
		this.purchased = purchased;
		this.autoRenewing = autoRenewing;
	}

	public ShopItem(String artNr) {
		this(new ProductDetails("", "", "", ""), "", "", "", artNr, 0, 9999, false, false);
	}

	public String getPlayId() {
		return details.getSku();
	}

	public String getName() {
		return details.getTitle();
	}

	public String getFeatures() {
		return details.getDescription();
	}

	public String getPrice() {
		return details.getPrice();
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLink() {
		return link;
	}

	public String getArtNr() {
		return artNr;
	}

	public int getSubType() {
		return subType;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public boolean isPurchased() {
		return purchased;
	}

	public boolean isAutoRenewing() {
		return autoRenewing;
	}
}
