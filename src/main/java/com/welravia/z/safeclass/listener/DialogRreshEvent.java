package com.welravia.z.safeclass.listener;

/**
 * File descripition:   Dialog事件
 */

public class DialogRreshEvent {
}
