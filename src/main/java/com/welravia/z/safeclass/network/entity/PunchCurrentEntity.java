/*
 * Serializable value holder for one student's attendance on a class: planned and actual arrival
 * and leave times, the site, class, date, teacher and user, status codes with their text, a score
 * and several record ids. Every accessor just reads or writes its own field with no checks or
 * conversion, so any value, including null, is stored as given. Status codes are plain ints and
 * the status names are separate strings; nothing here keeps the two in step, so setting one leaves
 * the other unchanged.
 */
package com.welravia.z.safeclass.network.entity;

import java.io.Serializable;

/**
 * 学生当前打卡情况
 */

public class PunchCurrentEntity implements Serializable{

    /**
     * 到达时间
     */
    private String attendanceTime;
    /**
     * 离开时间
     */
    private String quittingTime;
    /**
     * 到达计划
     */
    private String attendancePlan;
    /**
     * 离开计划
     */
    private String quittingPlan;
    /**
     * 到达地点
     */
    private String attendanceSite;
    /**
     * 课程名
     */
    private String className;
    /**
     * 课程日期
     */
    private String classDate;
    /**
     * 用户id
     */
    private String userId;
    /**
     * 用户姓名
     */
    private String userName;

    /**
     * Returns the text held apart from attendanceStatus, so it stays null until set even when the
     * code has a value.
     */
    public String getAttendanceStatusName() {
        return attendanceStatusName;
    }

    public void setAttendanceStatusName(String attendanceStatusName) {
        this.attendanceStatusName = attendanceStatusName;
    }

    /**
     * Like the arrival name, this text is independent of quittingStatus and is null until set.
     */
    public String getQuittingStatusName() {
        return quittingStatusName;
    }

    public void setQuittingStatusName(String quittingStatusName) {
        this.quittingStatusName = quittingStatusName;
    }

    /**
     * 到达状态汉字
     * */
    private String attendanceStatusName;
    /**
     * 离开状态汉字
     * */
    private String quittingStatusName;
    /**
     *教师名
     */
    private String teacher;

    /**
     *到达状态
     */
    private int attendanceStatus;

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    /**
     * Times, plans and dates are kept as raw strings; no format is parsed or checked here.
     */
    public String getAttendanceTime() {
        return attendanceTime;
    }

    public void setAttendanceTime(String attendanceTime) {
        this.attendanceTime = attendanceTime;
    }

    public String getQuittingTime() {
        return quittingTime;
    }

    public void setQuittingTime(String quittingTime) {
        this.quittingTime = quittingTime;
    }

    /**
     * Primitive int, so an entity whose status was never set reports 0 rather than null.
     */
    public int getAttendanceStatus() {
        return attendanceStatus;
    }

    public void setAttendanceStatus(int attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
    }

    public String getAttendancePlan() {
        return attendancePlan;
    }

    public void setAttendancePlan(String attendancePlan) {
        this.attendancePlan = attendancePlan;
    }

    public String getQuittingPlan() {
        return quittingPlan;
    }

    public void setQuittingPlan(String quittingPlan) {
        this.quittingPlan = quittingPlan;
    }

    public String getAttendanceSite() {
        return attendanceSite;
    }

    public void setAttendanceSite(String attendanceSite) {
        this.attendanceSite = attendanceSite;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassDate() {
        return classDate;
    }

    public void setClassDate(String classDate) {
        this.classDate = classDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 评分id
     * */
    private String scoreId;
    /**
     * 评分
     * */
    private String score;

    /**
     * Kept as a string like the score itself, so callers comparing ids or values must parse them
     * first.
     */
    public String getScoreId() {
        return scoreId;
    }

    public void setScoreId(String scoreId) {
        this.scoreId = scoreId;
    }

    /**
     * The score is a string, so any numeric check or arithmetic needs parsing by the caller.
     */
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * 记录id
     * */
    private Long recordId;

    /**
     * Boxed Long, unlike the int status fields, so an unset record id is null and unboxing it into
     * a long throws NullPointerException.
     */
    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    /**
     * 课程记录id
     * */
    private String courseRecordId;

    /**
     * Held as a String while recordId is a Long, so the two kinds of id are not interchangeable
     * without conversion.
     */
    public String getCourseRecordId() {
        return courseRecordId;
    }

    public void setCourseRecordId(String courseRecordId) {
        this.courseRecordId = courseRecordId;
    }

    /**
     * 出勤计划id
     * */
    private String attendancePlanId;

    /**
     * Another string id, stored apart from attendancePlan, which holds the plan text itself.
     */
    public String getAttendancePlanId() {
        return attendancePlanId;
    }

    public void setAttendancePlanId(String attendancePlanId) {
        this.attendancePlanId = attendancePlanId;
    }

    /**
     * 离开状态
     * */
    private int quittingStatus;

    /**
     * Defaults to 0 like attendanceStatus and likewise stays independent of quittingStatusName.
     */
    public int getQuittingStatus() {
        return quittingStatus;
    }

    public void setQuittingStatus(int quittingStatus) {
        this.quittingStatus = quittingStatus;
    }
}
