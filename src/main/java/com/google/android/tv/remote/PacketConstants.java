package com.google.android.tv.remote;

/**
 * Contains constant declarations to be used in network packet encoding and decoding.
 */
public class PacketConstants {

    /**
     * Reason for a failed reconfiguration.
     */
    static final int CONFIG_FAILURE_UNKNOWN = 0;
    /**
     * Reason for a failed reconfiguration.
     */
    static final int CONFIG_FAILURE_INVALID_SIZE = 1;
    /**
     * Reason for a failed reconfiguration.
     */
    static final int CONFIG_FAILURE_INVALID_INPUT_TYPE = 2;
    /**
     * Reason for a failed reconfiguration.
     */
    static final int CONFIG_FAILURE_TOO_MANY_POINTERS = 4;

    /**
     * The maximum number of pointers supported by the protocol.
     */
    static final int MAX_SUPPORTED_POINTERS = 32;

    /**
     * The maximum number of touches supported by the protocol.
     */
    static final int MAX_SUPPORTED_TOUCHES = 240;

    /**
     * The packet protocol version.
     */
    public static final byte PACKET_VERSION = 1;
    /**
     * The size of the packet header in bytes.
     */
    static final int HEADER_SIZE = 4;
    /** Location in packet header where the payload size is stored. */
    static final int PAYLOAD_SIZE_OFFSET = 2;
    /**
     * The size of the largest possible packet that can be handled by this API.
     */
    static final int MAX_PACKET_SIZE = 65539;

    /** Error code for a malformed packet. */
    public static final int BAD_PACKET = -1;

    /**
     * Error code for a buffer smaller than the payload of the received packet.
     */
    public static final int BUFFER_TOO_SMALL = -2;

    /**
     * Error code for a packet shorter than required.
     */
    public static final int PACKET_TOO_SHORT = -3;

    /**
     * Error code for a packet whose type value could not be recognized.
     */
    public static final int UNKNOWN_MESSAGE_TYPE = -4;

    /**
     * Error code for a lost connection.
     */
    public static final int DISCONNECTED = -5;

    /**
     * The maximum length of a string that may be passed across the protocol.
     */
    static final int MAX_STRING_LENGTH = 1024;

    /**
     * The maximum length of a serialized android intent that may be passed
     * across the protocol.
     */
    static final int MAX_INTENT_LENGTH = 2048;

    // The table below contains the minimum message length for each message
    // type. This is used to detect messages which are smaller than the smallest
    // allowed size. This table can be extended as additional types are defined.
    // For variable length messages the minimum is the size of the fixed length
    // portion of the message.
    static final byte MT_KEYEVENT = 2;
    static final byte MT_MOTIONEVENT = 3;

    public static final int INPUT_MODE_OBSOLETE_0 = 0;
    public static final int INPUT_MODE_OBSOLETE_1 = 1;
    public static final int INPUT_MODE_OBSOLETE_2 = 2;
    public static final int INPUT_MODE_VIRTUAL_REMOTE = 3;

    static final short[] MIN_MESSAGE_LENGTH = new short[PacketConstants.MAX_MESSAGE_TYPE + 1];
    static {
        MIN_MESSAGE_LENGTH[PacketConstants.MT_CONFIGURE] = 12;
        MIN_MESSAGE_LENGTH[PacketConstants.MT_KEYEVENT] = 16;
        MIN_MESSAGE_LENGTH[PacketConstants.MT_MOTIONEVENT] = 5;
        MIN_MESSAGE_LENGTH[PacketConstants.MT_IME_BEGIN_BATCH_EDIT] = 0;
        MIN_MESSAGE_LENGTH[PacketConstants.MT_HIDEIME] = 0;
        MIN_MESSAGE_LENGTH[PacketConstants.MT_CONFIGURE_SUCCESS] = 0;
        MIN_MESSAGE_LENGTH[PacketConstants.MT_CONFIGURE_FAILURE] = 4;
        MIN_MESSAGE_LENGTH[PacketConstants.MT_PACKET_VERSION_TOO_HIGH] = 1;
        MIN_MESSAGE_LENGTH[PacketConstants.MT_PACKET_VERSION_TOO_LOW] = 1;
    }

    static final byte MT_CONFIGURE = 0;
    static final byte MT_IME_PERFORM_EDITOR_ACTION = 1;
    static final byte MT_IME_SET_COMPOSING_TEXT = 2;
    static final byte MT_IME_COMMIT_TEXT = 3;
    static final byte MT_IME_DELETE_SURROUNDING_TEXT = 4;
    static final byte MT_IME_BEGIN_BATCH_EDIT = 5;
    static final byte MT_SHOWIME = 5;
    static final byte MT_HIDEIME = 6;
    static final byte MT_IME_END_BATCH_EDIT = 7;
    static final byte MT_CONFIGURE_SUCCESS = 7;
    static final byte MT_IME_FINISH_COMPOSING_TEXT = 8;
    static final byte MT_CONFIGURE_FAILURE = 8;
    static final byte MT_IME_REQUEST_CURSOR_UPDATES = 9;
    static final byte MT_PACKET_VERSION_TOO_HIGH = 9;
    static final byte MT_IME_SET_COMPOSING_REGION = 10;
    static final byte MT_PACKET_VERSION_TOO_LOW = 10;
    static final byte MT_IME_SET_SELECTION = 11;
    static final byte MT_IME_GET_TEXT_BEFORE_CURSOR = 12;
    static final byte MT_IME_GET_TEXT_AFTER_CURSOR = 13;
    static final byte MT_IME_GET_CURSOR_CAPS_MODE = 14;
    static final byte MT_IME_GET_EXTRACTED_TEXT = 15;
    static final byte MT_IME_GET_SELECTED_TEXT = 16;
    static final byte MT_IME_COMMIT_COMPLETION = 6;
    static final byte MT_COMPLETION_INFO = 17;
    static final byte MT_IME_MESSAGE = 18;
    static final byte MT_STRING = 15;
    static final byte MT_INTENT = 16;
    static final byte MT_REPLY_GET_TEXT_BEFORE_CURSOR = 22;
    static final byte MT_REPLY_GET_TEXT_AFTER_CURSOR = 23;
    static final byte MT_REPLY_GET_CURSOR_CAPS_MODE = 24;
    static final byte MT_REPLY_GET_EXTRACTED_TEXT = 25;
    static final byte MT_REPLY_GET_SELECTED_TEXT = 26;
    static final byte MT_DEVELOPER_STATUS = 27;
    static final byte MT_TAKE_BUGREPORT = 28;
    static final byte MT_CANCEL_BUGREPORT = 29;
    static final byte MT_BUGREPORT_STATUS = 30;
    static final byte MT_ASSET_HEADER = 32;
    static final byte MT_ASSET_FOOTER = 33;
    static final byte MT_ASSET_DATA = 34;
    static final byte MT_BUNDLE = 35;

    public static final int ASSET_COMPLETED = 0;
    public static final int ASSET_ABORTED = 1;

    public static final String ASSET_METADATA_FILENAME = "filename";

    public static final String ASSET_TYPE_BUGREPORT_SCREENSHOT = "bugreport/screenshot";
    public static final String ASSET_TYPE_BUGREPORT_DATA = "bugreport/data";

    // Bug report status values
    public static final int BUG_REPORT_STATUS_STARTED = 0;
    public static final int BUG_REPORT_STATUS_FAILED = 1;
    public static final int BUG_REPORT_STATUS_TRANSMITTING = 2;
    public static final int BUG_REPORT_STATUS_COMPLETED = 3;
    public static final int BUG_REPORT_STATUS_CANCELLED = 4;

    /** The highest message type. */
    static final byte MAX_MESSAGE_TYPE = MT_BUNDLE;

    // Constants used by the bundle protocol.
    static final int MAX_BUNDLE_MESSAGE_TYPE = 4;

    static final int BUNDLE_MESSAGE_MARK_CHECKER = -1 << 16;
    static final int BUNDLE_MESSAGE_TYPE_CHECKER = 0xFF;
    static final int BUNDLE_MESSAGE_MARKER_EXTERNAL = 0x3E90000;
    static final int BUNDLE_MESSAGE_MARKER_INTERNAL = 0xFB0000;
    static final byte MT_SHOW_IME_MARKER = 127;
    static final byte MT_BUNDLE_VARIABLE_BYTE = 0;
    static final byte MT_BUNDLE_VARIABLE_SHORT = 1;
    static final byte MT_BUNDLE_VARIABLE_INTEGER = 2;
    static final byte MT_BUNDLE_VARIABLE_LONG = 3;
    static final byte MT_BUNDLE_VARIABLE_FLOAT = 4;
    static final byte MT_BUNDLE_VARIABLE_BOOLEAN = 5;
    static final byte MT_BUNDLE_VARIABLE_STRING = 6;

    static final int UNKNOWN_BUNDLE_MESSAGE_TYPE = -10;

    /** Constants used by the bootstrap connection process. */
    static final short BM_S_HELLO = 1;
    static final short BM_C_HELLO = 2;
    static final short BM_S_HELLO2 = 3;
    static final short BM_C_CURRENT_ID = 4;

    static final byte MT_VOICE_CONFIG = 13;
    static final byte MT_VOICE_PACKET = 14;
    static final byte MT_START_VOICE = 11;
    static final byte MT_STOP_VOICE = 12;

    static final byte MT_INTERACTIVE = 19;

    static final byte MT_PING = 20;
    static final byte MT_PONG = 21;
}
