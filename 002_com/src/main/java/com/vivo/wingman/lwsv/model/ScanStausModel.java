/*
 * A lazily created singleton that counts pending file scans and records when the first one began,
 * letting callers wait for scanning for up to 3000 ms.
 */
package com.vivo.wingman.lwsv.model;

public class ScanStausModel {
	private int fileCountToScan = 0;
	private long startScanTime = 0;
	private static ScanStausModel sInstance;

	private ScanStausModel() {

	}

	public static ScanStausModel getInstance() {
		if (sInstance == null) {
			sInstance = new ScanStausModel();
		}
		return sInstance;
	}

	public void startScanFile() {
		if (startScanTime == 0) {
			startScanTime = System.currentTimeMillis();
		}
		this.fileCountToScan++;
	}

	public void onScanFileComplete() {
		this.fileCountToScan--;
		if (fileCountToScan <= 0) {
			reset();
		}
	}

	public void reset() {
		fileCountToScan = 0;
		startScanTime = 0;
	}

	/**
	 * Example: two startScanFile calls give a count of 2; this returns true until both complete or
	 * 3000 ms pass since the first start.
	 */
	public boolean needWaitScanProcessComplete() {
		if (fileCountToScan == 0) {
			return false;
		} else {
			if (System.currentTimeMillis() - startScanTime > 3000) {
				return false;
			}
		}
		return true;
	}
}
