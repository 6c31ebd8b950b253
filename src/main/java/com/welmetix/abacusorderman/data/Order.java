/*
 * Plain data holder for one order: where it was placed, who issued it, when, whether it is
 * activated, and its item list.
 */
package com.welmetix.abacusorderman.data;

import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("UnusedDeclaration")
public class Order {

	public String SectionName;
	public String RegionName;
	public String LocationName;
	public String WorkstationName;

	public String IssuedBy;
	public String Guid;
	public Date Issued;
	public boolean Activated;

	public ArrayList<OrderItem> Items;
}
