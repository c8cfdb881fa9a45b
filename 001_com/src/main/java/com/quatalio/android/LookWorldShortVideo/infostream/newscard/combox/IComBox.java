package com.quatalio.android.LookWorldShortVideo.infostream.newscard.combox;

public interface IComBox {
}
