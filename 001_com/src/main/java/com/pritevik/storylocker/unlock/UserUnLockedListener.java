package com.pritevik.storylocker.unlock;

public interface UserUnLockedListener {
}
