/*
 * Plain data holder for one account or card. Every field is set and read through a matching getter
 * and setter with no checks or conversion, so values come back exactly as a caller stored them.
 * Amounts are kept as Strings, and isCredit is an int flag rather than a boolean, so any
 * arithmetic or true/false test happens in the callers.
 */
package com.brimeza.tupaco.utils;

/**
 * 
 * A bank account or a card as the accounts list shows it. Inherits of "Assets" class
 * 
 */

public class Account extends Assets{
	/**
	 * Always 1 because no setter exists; getTypeAssets returns it to tell accounts apart from
	 * deposits.
	 */
	private int typeAssets = 1;
	/**
	 * id stays 0 until setId is called, so an unsaved instance cannot be told apart by id.
	 */
	private long id;
	private int icon;
	private String bank;
	private String account;
	/**
	 * cash, min and used are text, not numbers. An unset one is null rather than "0", so callers
	 * must parse it and handle null themselves.
	 */
	private String cash;
	private String min;
	/**
	 * daypay and dayper are plain ints with no range check; any value, including 0 or one past a
	 * month's end, is kept.
	 */
	private int daypay;
	private int dayper;
	private String used;
	private long acc;
	/**
	 * Any int is accepted here; nothing in this class limits it to 0 or 1.
	 */
	private int isCredit;

	public int getTypeAssets(){
		return this.typeAssets;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getBank() {
		return bank;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public String getCash() {
		return cash;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMin() {
		return min;
	}

	public void setDaypay(int daypay) {
		this.daypay = daypay;
	}

	public int getDaypay() {
		return daypay;
	}

	public void setDayper(int dayper) {
		this.dayper = dayper;
	}

	public int getDayper() {
		return dayper;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public String getUsed() {
		return used;
	}

	public void setAcc(long acc) {
		this.acc = acc;
	}

	public long getAcc() {
		return acc;
	}

	public void setIsCredit(int isCredit) {
		this.isCredit = isCredit;
	}

	public int getIsCredit() {
		return isCredit;
	}

}
