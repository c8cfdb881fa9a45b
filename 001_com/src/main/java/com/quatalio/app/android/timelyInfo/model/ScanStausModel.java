/*
 * Lazily created singleton that tracks pending media-scan work. startScanFile counts one file and
 * stamps the first start time, and onScanFileComplete counts one down and resets both values at
 * zero.
 */
package com.quatalio.app.android.timelyInfo.model;

public class ScanStausModel {

	private static ScanStausModel sInstance;


	private int fileCountToScan = 0;
	private long startScanTime = 0l;

	private ScanStausModel(){

	}

	public static ScanStausModel getInstance(){
		if (sInstance == null) {
			sInstance = new ScanStausModel();
		}
		return sInstance;
	}

	public boolean needWaitScanProcessComplete(){
		// 没有文件需要被扫描
		if (fileCountToScan == 0) {
			return false;
		}
		// 扫描时间超过预期时间
		long currentTime = System.currentTimeMillis();
		// Waiting stops after 3000 ms even with files left: a scan started at 10000 reads false
		// from 13001 on.
		if (currentTime - startScanTime > 3000L) {
			return false;
		} else {
			return true;
		}
	}

	public void onScanFileComplete(){
		fileCountToScan--;
		if (fileCountToScan <= 0) {
			reset();
		}
	}

	public void reset(){
		fileCountToScan = 0;
		startScanTime = 0l;
	}

	public void startScanFile(){
		if (startScanTime == 0l) {
			startScanTime = System.currentTimeMillis();
		}
		fileCountToScan++;
	}
}
