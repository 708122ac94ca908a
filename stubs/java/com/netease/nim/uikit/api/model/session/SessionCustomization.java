// Stand-in for the NetEase NIM UIKit's com.netease.nim.uikit.api.model.session.SessionCustomization
// (the project's customised kit; runs on the in-process NIM stand-in). Passed as the "customization"
// extra of a chat screen; the project sets nothing on it.
package com.netease.nim.uikit.api.model.session;

import java.io.Serializable;

/**
 * Empty in this stub, unlike the UIKit class, which carries chat-screen settings such as the
 * input-panel actions.
 */
public class SessionCustomization implements Serializable {
}
