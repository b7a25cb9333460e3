/*
 * Holds one deposit as a plain bean with a getter and setter per field, and reports its asset type
 * as a fixed 2 through the Assets contract. Cash, rate and taxes are kept as strings, the date is
 * split into separate day, month and year ints, and acc is a long.
 */
package com.brimeza.tupaco.utils;

/**
 * 
 * Deposits class. Inherits of "Assets" class
 * 
 */

public class Deposit extends Assets{
	/**
	 * No setter exists for this field, so getTypeAssets always returns 2 for every Deposit.
	 */
	private int typeAssets = 2;
	private String name;
	private String cash;
	private long acc;
	private String rate;
	private int numMonth;
	private int isMonth;
	private int day;
	private int month;
	private int year;
	private int alert;
	private String taxes;
	private long id;
	
	/**
	 * Implements the Assets contract by returning the fixed typeAssets value, so callers holding
	 * an Assets reference can tell a Deposit apart by the number 2.
	 */
	public int getTypeAssets(){
		return this.typeAssets;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}
	
	public String getCash() {
		return cash;
	}

	public void setAcc(long acc) {
		this.acc = acc;
	}

	public long getAcc() {
		return acc;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getRate() {
		return rate;
	}

	public void setNumMonth(int numMonth) {
		this.numMonth = numMonth;
	}

	public int getNumMonth() {
		return numMonth;
	}
	
	public void setIsMonth(int isMonth) {
		this.isMonth = isMonth;
	}

	public int getIsMonth() {
		return isMonth;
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

	public void setTaxes(String taxes) {
		this.taxes = taxes;
	}

	public String getTaxes() {
		return taxes;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setAlert(int alert) {
		this.alert = alert;
	}

	public int getAlert() {
		return alert;
	}

}
