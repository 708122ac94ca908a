// Stand-in for vivo push's com.vivo.push.model.UPSNotificationMessage (a clicked notification).
package com.vivo.push.model;

public class UPSNotificationMessage {
}
