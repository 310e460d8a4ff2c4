/*
 * Placeholder profile with show type 4095, which ProfileAdapter strips from its input.
 */
package com.sellarel.profile.base;

public class FakeProfile extends Profile{
	
	public FakeProfile() {
		showType = 4095;
	}
}
