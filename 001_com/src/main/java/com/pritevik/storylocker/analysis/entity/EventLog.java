package com.pritevik.storylocker.analysis.entity;

public class EventLog {
}
