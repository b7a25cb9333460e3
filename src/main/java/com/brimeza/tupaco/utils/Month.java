package com.brimeza.tupaco.utils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * A month of entries with its balance, as the other months and movements lists group them.
 */

public class Month {
	private int year;
	private String smonth;
	private BigDecimal balance;
	private ArrayList<Expense> expenses;

	public void setYear(int year) {
		this.year = year;
	}

	public int getYear() {
		return year;
	}

	public void setSmonth(String smonth) {
		this.smonth = smonth;
	}

	public String getSmonth() {
		return smonth;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public void setExpenses(ArrayList<Expense> expenses) {
		this.expenses = expenses;
	}

	public ArrayList<Expense> getExpenses() {
		return expenses;
	}
}
