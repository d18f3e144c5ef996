package com.welravia.z.safeclass.network.entity;

import java.util.List;

/**
 * 评价记录分页结果
 */
public class StatisticEntity {
    private int code;
    private String msg;
    private int totalPage;
    private List<Statistic> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<Statistic> getData() {
        return data;
    }

    public static class Statistic {
        private String attendanceDate;
        private String attendanceStatusName;
        private String quittingStatusName;
        private String teacher;
        private String attendancePlanName;
        private int score;
        private Long recordId;
        private int attendanceStatus;
        private int quittingStatus;

        public String getAttendanceDate() {
            return attendanceDate;
        }

        public String getAttendanceStatusName() {
            return attendanceStatusName;
        }

        public String getQuittingStatusName() {
            return quittingStatusName;
        }

        public String getTeacher() {
            return teacher;
        }

        public String getAttendancePlanName() {
            return attendancePlanName;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public Long getRecordId() {
            return recordId;
        }

        public int getAttendanceStatus() {
            return attendanceStatus;
        }

        public int getQuittingStatus() {
            return quittingStatus;
        }
    }
}
