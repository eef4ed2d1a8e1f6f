/*
 * A plain mutable holder with no checks; name and nick name start null, and checked marks the
 * speaker the engine speaks with in the speech list.
 */
package com.norveza.y4.voice.bean;

/** A speaker in the read-aloud speaker list. */
public class VoiceSpeechItem {
    private String name;
    private String nickName;
    private boolean checked;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
