package com.norveza.y4.report.bean;

/**
 * One reason the user can tick in an error report: its type id, its text and whether it is
 * ticked. The writer's and the audio report set the same two values under other names.
 */
public class ReportCheckboxItem {
    private int typeId;
    private String typeName;
    private boolean checked;

    public int getTypeId() { return typeId; }
    public void setTypeId(int typeId) { this.typeId = typeId; }
    public String getTypeName() { return typeName; }
    public void setTypeName(String typeName) { this.typeName = typeName; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }

    public void setId(int id) { setTypeId(id); }
    public void setType(int type) { setTypeId(type); }
    public void setText(String text) { setTypeName(text); }
    public void setName(String name) { setTypeName(name); }
}
