package com.smart.system.advertisement.TTGroMorePackage.custom.gdt;

/**
 * Stand-in for the ad service's GDT full-screen video ad source; with the stand-in SDKs it loads
 * no ad, so it only has to exist for the ads it would make.
 */
public class GdtCustomerDraw {
}
