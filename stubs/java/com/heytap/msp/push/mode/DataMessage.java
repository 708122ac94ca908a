// Stand-in for OPPO/HeyTap push's com.heytap.msp.push.mode.DataMessage (a received push message).
package com.heytap.msp.push.mode;

public class DataMessage {
}
