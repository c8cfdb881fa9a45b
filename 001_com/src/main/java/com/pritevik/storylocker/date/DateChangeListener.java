package com.pritevik.storylocker.date;

public interface DateChangeListener {
}
