package com.norveza.y4.audio.player.listener;

import com.norveza.y4.audio.view.AudioActionListener;

/**
 * The actions that the audio player view asks its host to perform: those of the audio view.
 */
public interface AudioPlayerActionListener extends AudioActionListener {
}
