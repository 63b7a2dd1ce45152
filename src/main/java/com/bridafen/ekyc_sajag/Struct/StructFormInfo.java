package com.bridafen.ekyc_sajag.Struct;

/**
 * One form of the application: its id, name, label and place in the sequence.
 */
public class StructFormInfo {

    private int id;
    private String name;
    private String label;
    private int sequence;

    public StructFormInfo(int id, String name, String label, int sequence) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.sequence = sequence;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public int getSequence() {
        return sequence;
    }
}
