/*
 * Represents one step of a story sequence: an integer type from the constants below plus optional
 * text, script, style and waypoint fields. Nodes are built directly or filled from a string-keyed
 * map, where evalType converts the type text. They travel through Java serialization or Android
 * parcels, and the parcel constructor reads fields in exactly the order writeToParcel writes them.
 * Some getters adjust what they return, such as the style casing.
 */
package com.tordazo.lifelineengine.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class SequenceNode implements Serializable, Parcelable {
    /**
     * Type codes stored in type. evalType returns every code except NodeTypeUndefined (1) and
     * NodeTypeDelay (4), and gives NodeTypeUnknown (0) for any string it does not recognise.
     */
    public static final int NodeTypeUnknown = 0;
    public static final int NodeTypeUndefined = 1;
    public static final int NodeTypeText = 2;
    public static final int NodeTypeChoice = 3;
    public static final int NodeTypeDelay = 4;
    public static final int NodeTypeMusicStart = 5;
    public static final int NodeTypeMusicEnd = 6;
    public static final int NodeTypeSound = 7;
    public static final int NodeTypeTextInput = 8;
    public static final int NodeTypeDialogue = 9;
    public static final int NodeTypeSpinner = 10;
    public static final int NodeTypeGameOver = 11;
    public static final int NodeTypeSendEmail = 12;
    public static final int NodeTypeCountdown = 13;
    public static final int NodeTypeUrlLink = 14;
    public static final int NodeTypeInterface = 15;
    public static final int NodeTypeEndInterface = 16;
    public static final int NodeTypeHulkOut = 17;
    public static final int NodeTypeHulkIn = 18;
    public static final int NodeTypePlacement = 19;
    public static final int NodeTypeChapterEnd = 20;
    public static final int NodeTypeMultimedia = 21;
    public static final int NodeTypeGamebookEnd = 22;

    /**
     * A fixed stream version, so serialized nodes stay readable as long as the class stays
     * compatible with it.
     */
    private static final long serialVersionUID = 4817385924741360792L;
    int type;
    /**
     * Boxed so that a missing time stays null, which conformsToRequirements rejects.
     */
    Long availableTime;
    String js;
    String inputValue;
    String processedValue;
    String style;
    String waypoint;
    String relatedWaypoint;
    String rewindKey;
    public boolean isSystem;

    /**
     * Required by Parcelable to rebuild nodes, and arrays of nodes, from a Parcel.
     */
    public static final Creator<SequenceNode> CREATOR = new Creator<SequenceNode>() {
        @Override
        public SequenceNode createFromParcel(Parcel in) {
            return new SequenceNode(in);
        }

        @Override
        public SequenceNode[] newArray(int size) {
            return new SequenceNode[size];
        }
    };

    /**
     * value goes into processedValue; isSystem stays false and is set only through its public
     * field or a parcel.
     */
    public SequenceNode(Long availableTime, int type, String value, String js, String inputValue, String style, String waypoint, String relatedWaypoint,
                        String rewindKey) {
        this.availableTime = availableTime;
        this.type = type;
        this.processedValue = value;
        this.js = js;
        this.inputValue = inputValue;
        this.style = style;
        this.waypoint = waypoint;
        this.relatedWaypoint = relatedWaypoint;
        this.rewindKey = rewindKey;
    }

    /**
     * Must read in the same order and with the same types as writeToParcel, or every later field
     * shifts; readValue restores a null time as null.
     */
    protected SequenceNode(Parcel in) {
        js = in.readString();
        processedValue = in.readString();
        type = in.readInt();
        availableTime = (Long) in.readValue(Long.class.getClassLoader());
        inputValue = in.readString();
        style = in.readString();
        waypoint = in.readString();
        relatedWaypoint = in.readString();
        rewindKey = in.readString();
        isSystem = in.readByte() != 0;
    }

    /**
     * Leaves every text field and availableTime null.
     */
    public SequenceNode(int nodeType) {
        type = nodeType;
    }

    public SequenceNode(String nodeJs, int nodeType) {
        js = nodeJs;
        type = nodeType;
    }

    public long getAvailableTime() {
        // Nodes built without a time (by type or from a parcel that had none) read as 0.
        return availableTime != null ? availableTime : 0;
    }
    public void setAvailableTime(Long ts) {
        availableTime = ts;
    }

    public int getType() {
        return type;
    }
    public void setType(int t) {
        type = t;
    }

    public void setStyle(String s) {
        style = s;
    }
    public String getProcessedValue() {
        return processedValue;
    }
    public String getInputValue() {
        return inputValue;
    }
    /**
     * URL link nodes always report "system". Other nodes report the stored style in lowercase, so
     * "Bold" reads as "bold", and a null style stays null.
     */
    public String getStyle() {return type == NodeTypeUrlLink ? "system" : style != null ? style.toLowerCase() : style;}
    public String getWaypoint() {return waypoint;}
    public String getRewindKey() {return rewindKey;}
    public void setWaypoint(String s) {waypoint = s;}
    public void setInputValue(String s) {inputValue = s;}
    public void setProcessedValue(String s) {processedValue = s;}
    public String getRelatedWaypoint() {
        return relatedWaypoint;
    }
    public void setRelatedWaypoint(String relatedWaypoint) {
        this.relatedWaypoint = relatedWaypoint;
    }



    /**
     * Never returns false: it returns true when availableTime is set and throws otherwise, so
     * callers learn of a failure only by catching the exception.
     */
    public boolean conformsToRequirements() throws Exception {
        boolean s = (availableTime != null);
        if (!s) throw new Exception("Missing fields");
        return s;
    }

    /**
     * Only entries whose value is a String are applied; missing keys or other value types leave
     * the field unchanged. The time text is parsed as a long, so "1500" sets 1500 and non-numeric
     * text throws NumberFormatException. "type" goes through evalType, so "choice" sets 3. The
     * input value uses the key "input_value", and js and the waypoints are never set here.
     */
    public void setValuesFromHashMap(HashMap<String, Object> newValues) {
        if (newValues.get("availableTime") != null && newValues.get("availableTime") instanceof String) {
            availableTime = Long.parseLong((String) newValues.get("availableTime"));
        }
        if (newValues.get("type") != null && newValues.get("type") instanceof String) {
            type = evalType((String) newValues.get("type"));
        }
        if (newValues.get("processedValue") != null && newValues.get("processedValue") instanceof String) {
            processedValue = (String) newValues.get("processedValue");
        }
        if (newValues.get("input_value") != null && newValues.get("input_value") instanceof String) {
            inputValue = newValues.get("input_value").toString();
        }
        if (newValues.get("style") != null && newValues.get("style") instanceof String) {
            style = newValues.get("style").toString();
        }
        if (newValues.get("rewindKey") != null && newValues.get("rewindKey") instanceof String) {
            rewindKey = newValues.get("rewindKey").toString();
        }
    }
    /**
     * Matches exact, case-sensitive strings, so "Text" or "delay" return NodeTypeUnknown.
     */
    public static int evalType(String nodeType) {
        switch (nodeType) {
            case "text":
                return NodeTypeText;
            case "choice":
                return NodeTypeChoice;
            case "music_start":
                return NodeTypeMusicStart;
            case "music_end":
                return NodeTypeMusicEnd;
            case "text_input":
                return NodeTypeTextInput;
            case "dialog":
                return NodeTypeDialogue;
            case "spinner":
                return NodeTypeSpinner;
            case "game_over":
                return NodeTypeGameOver;
            case "sendemail":
                return NodeTypeSendEmail;
            case "countdown":
                return NodeTypeCountdown;
            case "urllink":
                return NodeTypeUrlLink;
            case "interface":
                return NodeTypeInterface;
            case "endinterface":
                return NodeTypeEndInterface;
            case "hulkout":
                return NodeTypeHulkOut;
            case "hulkin":
                return NodeTypeHulkIn;
            case "placement":
                return NodeTypePlacement;
            case "chapter_end":
                return NodeTypeChapterEnd;
            case "multimedia":
                return NodeTypeMultimedia;
            case "gamebook_end":
                return NodeTypeGamebookEnd;
            default:
                return NodeTypeUnknown;
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the contract the Parcel constructor reads back. writeValue keeps a null
     * time null, and isSystem travels as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(js);
        dest.writeString(processedValue);
        dest.writeInt(type);
        dest.writeValue(availableTime);
        dest.writeString(inputValue);
        dest.writeString(style);
        dest.writeString(waypoint);
        dest.writeString(relatedWaypoint);
        dest.writeString(rewindKey);
        dest.writeByte((byte) (isSystem ? 1 : 0));
    }

    /**
     * A time of 0 lets this node pass conformsToRequirements, and every text field is the empty
     * string rather than null.
     */
    public static SequenceNode createSpinnerNode() {
        return new SequenceNode(0L, SequenceNode.NodeTypeSpinner, "", "", "", "", "", "", "");
    }
}
