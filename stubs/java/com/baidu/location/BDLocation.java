// Stand-in for the outside location SDK's position fix, written from this app's calls.
package com.baidu.location;

public class BDLocation {
	private String city;

	BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
