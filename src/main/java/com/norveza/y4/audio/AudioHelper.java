package com.norveza.y4.audio;

public class AudioHelper {
}
