package com.welravia.z.safeclass.network.entity;

/**
 * 课程表中的一节课
 */
public class AttendanceEntity {
    private String name;
    private String schoolDate;
    private String attendanceSite;
    private String teacher;
    private String description;

    public String getName() {
        return name;
    }

    public String getSchoolDate() {
        return schoolDate;
    }

    public String getAttendanceSite() {
        return attendanceSite;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getDescription() {
        return description;
    }
}
