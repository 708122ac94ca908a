/*
 * Every constructor sets type plus one kind of payload and leaves the rest at their defaults
 * (null, 0 or false), so a receiver reads only the getter that fits the type. Only flag can change
 * after construction.
 */
package com.netease.nim.uikit.custom.bean;

/**
 * EventBus payload. type tells the receivers what it is (see the senders); message, obj (an int),
 * object and flag carry its value. object is an Object because this module cannot see the app's
 * beans.
 */
public class EventMessage {

    private int type;
    private String message;
    private int obj;
    private Object object;
    private boolean flag;

    public EventMessage(int type, String message) {
        this.type = type;
        this.message = message;
    }

    /**
     * A String argument picks the (int, String) constructor over this one, because it is the more
     * specific overload, so a String always lands in message and never in object.
     */
    public EventMessage(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public EventMessage(int type, int obj, String message) {
        this.type = type;
        this.obj = obj;
        this.message = message;
    }

    public EventMessage(int type, boolean flag) {
        this.type = type;
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public int getObj() {
        return obj;
    }

    public Object getObject() {
        return object;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
