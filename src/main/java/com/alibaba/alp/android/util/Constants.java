/*
 * Shared keys and fixed values for backend requests: short parameter names, feedback form field
 * names, the app name sent with update checks and a user-agent string. The user-agent is built
 * once, when the class loads, from the device model and the Android release.
 */
package com.alibaba.alp.android.util;

import android.os.Build;

public class Constants {

    public final static String APP_NAME_KEY = "n";
    public final static String CORPCODE_KEY = "c";
    public final static String MAILNO_KEY = "m";
    public final static String EXTRA_INFO_KEY = "e";

    public final static String THIS_APP_NAME = "alp.android";
    public final static String FEEDBACK_USERID_KEY = "userId";
    public final static String FEEDBACK_MOBILE_KEY = "mobile";
    public final static String FEEDBACK_CONTACT_KEY = "contact";
    public final static String FEEDBACK_APPINFO_KEY = "appInfo";
    public final static String FEEDBACK_SYSINFO_KEY = "sysInfo";
    public final static String FEEDBACK_CONTENT_KEY = "content";

    public final static String USER_AGENT = String
            .format("AliLogistics ( %s; android %s)", Build.MODEL, Build.VERSION.RELEASE);

    public final static String TRACE_SUCCESS_CODE = "1";

}
