/*
 * Wraps one message string, carried as the info field of SendMessage.
 */
package com.welravia.z.talklibrary.bean;

public class Info {

    private String Message;


    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }


}
