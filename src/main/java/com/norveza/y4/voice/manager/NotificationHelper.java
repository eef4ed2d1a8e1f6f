package com.norveza.y4.voice.manager;

public class NotificationHelper {
}
