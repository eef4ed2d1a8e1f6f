package com.norveza.y4.audio.player.service;

public class AudioService {
}
