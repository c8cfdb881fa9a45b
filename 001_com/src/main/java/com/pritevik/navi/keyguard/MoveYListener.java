/*
 * Single-method callback that receives an integer vertical position value.
 */
package com.pritevik.navi.keyguard;

interface MoveYListener {
	void setMoveY(int y);
}
