/*
 * Single-method hook that receives a parsed JSONServiceResponse.
 */
package com.welmetix.abacusorderman.interfaces;

import com.welmetix.abacusorderman.classes.JSONServiceResponse;

public interface JSONTaskCallback {
	void run(JSONServiceResponse response);
}
