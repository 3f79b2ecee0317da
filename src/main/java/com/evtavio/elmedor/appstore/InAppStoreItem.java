/*
 * Immutable holder for one store item's SKU, title, description, price, image URL and currency
 * code, all kept as strings exactly as supplied.
 */
package com.evtavio.elmedor.appstore;

/**
 * Item details as returned by the app store.
 * 
 */
public class InAppStoreItem
{
	private final String _sku;
	private final String _title;
	private final String _description;
	private final String _price;
	/**
	 * The Google Play store always passes null here.
	 */
	private final String _imageURL;
	private final String _currency;
	
	public InAppStoreItem(String sku, String title, String description, String price, String imageURL, String currency)
	{
		_sku = sku;
		_title = title;
		_description = description;
		_price = price;
		_imageURL = imageURL;
		_currency = currency;
	}

	public String getCurrency() {
		return _currency;
	}
	
	public String getDescription() {
		return _description;
	}

	public String getImageURL() {
		return _imageURL;
	}

	public String getPrice() {
		return _price;
	}

	public String getSku() {
		return _sku;
	}

	public String getTitle() {
		return _title;
	}
}
