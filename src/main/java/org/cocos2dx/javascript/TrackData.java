/*
 * Holds one analytics event parsed by Gson from script JSON: a numeric tracker type, an event name
 * and a parameter map, with the type turned into the SDK tracker name.
 */
package org.cocos2dx.javascript;

import java.util.Map;

// 打点的数据
class TrackData {
    private int analyticsType;
    private String event;
    private Map<String, Object> params;

    public int getAnalyticsType() {
        return analyticsType;
    }

    public String getEvent() {
        return event;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Maps 1, 2 and 3 to tracker names; any other value, including the default 0, throws
     * NumberFormatException.
     */
    public String getTrackType() throws NumberFormatException {
        switch (analyticsType) {
            case 1:
                return "appsflyer";
            case 2:
                return "firebase";
            case 3:
                return "thinkingdata";
            default:
                throw new NumberFormatException("解析打点类型参数错误，未知的type：" + analyticsType);
        }
    }

    public void setAnalyticsType(int analyticsType) {
        this.analyticsType = analyticsType;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

}
