/*
 * Holds process-wide static state that several classes share: refresh flags, the TUPACOPLUS
 * switch, in-memory account and deposit lists, and a set of string and numeric constants. Every
 * field is public, static and non-final, so any class can read or reassign it.
 */
package com.brimeza.tupaco.utils;

import java.util.ArrayList;

public class Repo {
	
	public static boolean refreshAccounts = false;
	public static boolean refreshExpenses = false;
	public static boolean refreshOldExpenses = false;
	/**
	 * When false, each OK button in ShowDialogsAdv shows the OnlyTupacoPlus notice before closing
	 * its dialog.
	 */
	public static boolean TUPACOPLUS = false;
	public static boolean refreshCategories = false;
	public static ArrayList<Accounts> accList = new ArrayList<Accounts>();
	public static ArrayList<Deposit> depoList = new ArrayList<Deposit>();
	public static String UNLOCKCODE = "UnlockCode";
	public static String TUPACOUNLOCKCODE = "TupacoUnlockCode";
	public static String SECURITYQUESTION = "SecurityQuestion";
	public static String DEFAULTSOURCE = "DefaultSource";
	public static String FIRTSEXECUTION = "FirtsExecution";
    public static String TUPACOVERSION = "TupacoVersion";
    public static int MAXUSUALPERIOD = 11;
	public static String MAGICDEFAULTCASH = "6766AB";
	public static String NameTupaco = "com.brimeza.tupaco";
	public static String NOTI_PAYMENT = "NotifyPayment";
	public static String NOTI_PERIOD = "NotifyPeriod";

}
