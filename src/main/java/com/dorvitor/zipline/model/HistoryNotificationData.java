/*
 * A mutable holder for one history entry, filled field by field through setters. Nothing is
 * validated or derived, so an unset String stays null and an unset int or boolean stays 0 or
 * false.
 */
package com.dorvitor.zipline.model;

/**
 * One row of the notification history. Types 2 and 3 fill the runner fields; type 4 puts the
 * driver and school in the same name, company and runner fields and adds the bus plate and
 * journey direction.
 */
public class HistoryNotificationData {

    /**
     * Stored as text, so a check against a type number must be a string comparison; it decides
     * which of the detail fields below carry data.
     */
    private String type;
    private String notificationId;
    /**
     * Kept as text, so sorting or formatting by time needs a parse to long first, and a null or
     * non-numeric value would fail that parse.
     */
    private String notificationtime;
    /**
     * Starts at 0, so a row built without setIsRead reads as unread.
     */
    private int isRead;
    private String title;
    private String body;
    private boolean isSelected;

    /**
     * These detail fields are null unless a setter fills them, and which ones are filled depends
     * on type, so readers should expect null for rows that carry no details.
     */
    private String request_id;
    private String name;
    private String company_name;
    private String company_logo_path;
    private String runner_image_path;
    private String runner_phone;
    /**
     * Plain text with no unit or format enforced here.
     */
    private String ETA;
    private String bus_plate_no;
    private String journey_direction;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Kept as text like the other identifiers; nothing here checks that it is unique across rows.
     */
    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Epoch milliseconds as a string.
     */
    public String getNotificationtime() {
        return notificationtime;
    }

    public void setNotificationtime(String notificationtime) {
        this.notificationtime = notificationtime;
    }

    /**
     * 1 when read, 0 when not.
     */
    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_logo_path() {
        return company_logo_path;
    }

    public void setCompany_logo_path(String company_logo_path) {
        this.company_logo_path = company_logo_path;
    }

    public String getRunner_image_path() {
        return runner_image_path;
    }

    public void setRunner_image_path(String runner_image_path) {
        this.runner_image_path = runner_image_path;
    }

    public String getRunner_phone() {
        return runner_phone;
    }

    public void setRunner_phone(String runner_phone) {
        this.runner_phone = runner_phone;
    }

    public String getETA() {
        return ETA;
    }

    public void setETA(String ETA) {
        this.ETA = ETA;
    }

    public String getBus_plate_no() {
        return bus_plate_no;
    }

    public void setBus_plate_no(String bus_plate_no) {
        this.bus_plate_no = bus_plate_no;
    }

    public void setJourney_direction(String journey_direction) {
        this.journey_direction = journey_direction;
    }
}
