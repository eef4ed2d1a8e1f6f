package com.norveza.data.bean;

/**
 * A message that the hourly check (CheckPushMessageService) keeps; the check keeps none yet.
 */
public class PushMessage {
}
