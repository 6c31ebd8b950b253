/*
 * Single-method hook that receives one untyped parameter object.
 */
package com.welmetix.abacusorderman.interfaces;

public interface Callback {
	void run(Object params);
}
