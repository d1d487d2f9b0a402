package com.seltefen.waterway;

/**
 * The administration (authority) responsible for structures of the network. The field names are
 * those its readers use: name, alternateName (short name), code (organisation), number (street),
 * callSign (postal code), colour (city), shape (phone), note (fax) and remarks (e-mail).
 */
public class Feature {
	public final String name;
	public final String alternateName;
	public final String code;
	public final String number;
	public final String callSign;
	public final String colour;
	public final String shape;
	public final NavigationMark.Authority authority;
	public final String note;
	public final String remarks;

	Feature(String name, String shortName, String organisation, String street, String postCode, String city,
			String phone, NavigationMark.Authority authority, String fax, String email, String description) {
		this.name = name;
		this.alternateName = shortName;
		this.code = organisation;
		this.number = street;
		this.callSign = postCode;
		this.colour = city;
		this.shape = phone;
		this.authority = authority;
		this.note = fax;
		this.remarks = email;
	}
}
