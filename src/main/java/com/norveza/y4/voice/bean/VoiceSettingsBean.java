package com.norveza.y4.voice.bean;

/**
 * The voice service's own settings; it keeps none beyond the engine's config yet.
 */
public class VoiceSettingsBean {
}
