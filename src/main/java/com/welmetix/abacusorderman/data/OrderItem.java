/*
 * Plain data holder for one line of an order and its state.
 */
package com.welmetix.abacusorderman.data;

import java.util.Date;

public class OrderItem {

	public String Guid;
	public String Name;
	public Integer Type;
	public double Quantity;
	public boolean Completed;
	public Date Expires;
}
