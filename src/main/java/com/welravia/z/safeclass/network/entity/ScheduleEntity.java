package com.welravia.z.safeclass.network.entity;

import java.util.List;

/**
 * 课程表分页结果
 */
public class ScheduleEntity {
    private int code;
    private String msg;
    private int totalPage;
    private List<AttendanceEntity> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<AttendanceEntity> getData() {
        return data;
    }
}
