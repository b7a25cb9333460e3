/*
 * Plain data holder for one entry. Every field is set and read through a matching getter and
 * setter with no validation, so whatever a caller stores comes back unchanged. The amount and the
 * coordinates are kept as Strings, and the date is split into separate day, month and year ints
 * rather than held as one date value. Callers therefore do all parsing, date checks and sign
 * handling.
 */
package com.brimeza.tupaco.utils;

/**
 * An entry of the expenses table: an expense (type 0) or an income, charged to an account or a card.
 */

public class Expense {
	private long id;
	/**
	 * The amount is text and may be null if never set, so totals must parse it.
	 */
	private String cash;
	private int category;
	private String des;
	private long source;
	/**
	 * No date check is made: day, month and year are independent, so an impossible combination is
	 * stored as given. Whether months start at 0 or 1 is up to the callers.
	 */
	private int day;
	private int month;
	private int year;
	private int type;
	/**
	 * typesrc is kept apart from source, so a caller can tell which kind of id source holds.
	 */
	private int typesrc;
	private int usual;
	private String note;
	/**
	 * photo holds whatever text a caller stores, which may be empty or null when there is no
	 * picture.
	 */
	private String photo;
	/**
	 * The coordinates are Strings, so a missing location can be null or empty rather than a
	 * number.
	 */
	private String longitude;
	private String latitude;
	private int charged;
	/**
	 * iconSource is stored alongside source but is not kept in step with it here; whoever sets
	 * source must also set it.
	 */
	private int iconSource;

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public String getCash() {
		return cash;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getCategory() {
		return category;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDes() {
		return des;
	}

	public void setSource(long source) {
		this.source = source;
	}

	public long getSource() {
		return source;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getDay() {
		return day;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getMonth() {
		return month;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getYear() {
		return year;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setTypesrc(int typesrc) {
		this.typesrc = typesrc;
	}

	public int getTypesrc() {
		return typesrc;
	}

	public void setUsual(int usual) {
		this.usual = usual;
	}

	public int getUsual() {
		return usual;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhoto() {
		return photo;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setCharged(int charged) {
		this.charged = charged;
	}

	public int getCharged() {
		return charged;
	}

	public void setIconSource(int iconSource) {
		this.iconSource = iconSource;
	}

	public int getIconSource() {
		return iconSource;
	}
}
