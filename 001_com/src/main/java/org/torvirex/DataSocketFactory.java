package org.torvirex;

import java.net.InetAddress;
import java.net.Socket;

public abstract class DataSocketFactory {

 // myLog for subclasses
    protected MyLog myLog = new MyLog(getClass().getName());

/**
  * Return boolean indicating success of connecting to that port.
  * 返回boolean指示是否成功连接到端口。
  */
    public abstract boolean onPort(InetAddress dest, int port);

/**
  * Returns int indicating port that we're connected to. 返回int指示连接到的端口。
  */
    public abstract int onPasv();

    public abstract Socket onTransfer();

    abstract public void reportTraffic(long bytes);

    abstract public InetAddress getPasvIp();
}
