/*
 * Holds the string constant naming this package's custom C2D_MESSAGE permission.
 */
package com.galvano.gnss;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE="com.galvano.gnss.permission.C2D_MESSAGE";
	}
}
