// Stand-in for Baidu location: a listener told when the device comes near a place (the stand-in never tells it).
package com.baidu.location;

public abstract class BDNotifyListener {

	public void onNotify(BDLocation location, float distance) {
	}
}
