/*
 * Plain holder for a certificate's validity window, its expired and not-yet-valid flags, its
 * issuer and its name. The fields are public and filled in directly by callers, and toString
 * prints all of them except issuer.
 */
package com.smart.app.jijia.novel.entity;

import java.util.Arrays;
import java.util.Date;

/**
 * @ClassName: CertInfo
 * @Description: 证书信息封装
 */
public class CertInfo {
	public Date[] validityPeriod = new Date[2]; // 0 证书起始时间 1 证书截至时间
	public boolean expired; // 证书是否已过期
	public String issuer;   // 发行者信息
	public String name;		// 证书名字
	public boolean notYetValid;	// 证书是否尚未生效

	@Override
	public String toString() {
		return "CertInfo{" +
				"validityPeriod=" + Arrays.toString(validityPeriod) +
				", isExpired=" + expired +
				", name='" + name + '\'' +
				", isNotYetValid=" + notYetValid +
				'}';
	}
}
