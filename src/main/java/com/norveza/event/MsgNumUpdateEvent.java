package com.norveza.event;

/** Posted when new unread message counts have been stored (MsgNumStore). */
public class MsgNumUpdateEvent {
}
