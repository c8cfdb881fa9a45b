package com.pritevik.storylocker.analysis.entity;

import java.util.List;

public class MessageModel {

    public List<Integer> commonDbJsonCreateFailRowIds;
    public int commonDbRowIds;
    public int iscDbRowIds;
    public String jsonData;
}
