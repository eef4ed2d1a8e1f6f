package com.norveza.y4.voice.state;

/** The read-aloud player's state. */
public enum StateEnum {
    PLAY, PAUSE, STOP
}
