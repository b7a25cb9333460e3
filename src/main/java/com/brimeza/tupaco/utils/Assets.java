package com.brimeza.tupaco.utils;

/**
 * Abstract class where deposits inherit
 *
 */
public abstract class Assets {
	
	/**
	 * Each subclass returns its own fixed type code; Deposit returns 2.
	 */
	public abstract int getTypeAssets();

}
