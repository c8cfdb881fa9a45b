package com.quatalio.android.LookWorldShortVideo.infostream.easypermissions;

public class EasyPermissions {
}
